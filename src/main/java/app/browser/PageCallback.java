/*
 * Callbacks for page load progress, start and finish events.
 */
package app.browser;

public interface PageCallback {

    void onProgress(int progress);
    void onPageStarted(String url);

    /**
     * url 로딩이 끝난 후 호출된다.
     */
    void onPageFinished(String url);

}
