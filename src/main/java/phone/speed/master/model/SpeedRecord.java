/*
 * A text label paired with download and upload byte counts, filled through setters in any order;
 * unset counts read 0 and an unset label reads null.
 */
package phone.speed.master.model;

/**
 * One result's byte counts; getTotal adds them, so 300 downloaded and 200 uploaded gives 500.
 */
public class SpeedRecord {
    private String label;
    private long download;
    private long upload;


    public void setLabel(String label) {
        this.label = label;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }

    /**
     * Computed on each call rather than stored, so it reflects the latest setter values.
     */
    public long getTotal() {
        return download + upload;
    }

    public long getUpload() {
        return this.upload;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public long getDownload() {
        return download;
    }

    public String getLabel() {
        return label;
    }


}
