/*
 * Manager contract: doUpload performs one upload, and update schedules the session's next one.
 */
package se.obmevo.www;

public interface IUploadManager {

    public void doUpload(IUploadThread thr, AHttpRequest req);

    public void update(IUploadThread thrCaller);
}
