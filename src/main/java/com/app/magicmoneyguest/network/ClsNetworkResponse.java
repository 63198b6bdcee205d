/*
 * A plain mutable holder for one request and its reply. Each field starts at Java's default (null,
 * 0 or false) and changes only through its setter, with no checks.
 */
package com.app.magicmoneyguest.network;

/**
 * One request to the server and what came back: NetworkTask fills it, the caller's
 * AsyncTaskCompleteListener reads it by its request code.
 */
public class ClsNetworkResponse {
    private long pkId;
    private String url;
    /**
     * Listeners use this to tell replies apart. Utility.doBackGround acts only when it equals
     * REQUEST_AWS_CREDENTIALS (1) and success is true.
     */
    private int requestCode;
    /**
     * Utility.doBackGround sets this to false when the reply's status is not 1 or its JSON cannot
     * be read, and puts the reason in dispMessage.
     */
    private boolean success;
    private boolean networkConneted;
    /**
     * The raw reply text. Utility.doBackGround parses it as a JSON object, so a body that is not
     * JSON ends in a JSONException there.
     */
    private String result_String;
    private Object object;
    private String request;
    private String filePath;
    private String filePathKey;
    /**
     * Utility.onTaskComplete logs this when success is false.
     */
    private String dispMessage;

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setNetworkConneted(boolean networkConneted) {
        this.networkConneted = networkConneted;
    }

    public String getResult_String() {
        return result_String;
    }

    public void setResult_String(String result_String) {
        this.result_String = result_String;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePathKey() {
        return filePathKey;
    }

    public void setFilePathKey(String filePathKey) {
        this.filePathKey = filePathKey;
    }

    public String getDispMessage() {
        return dispMessage;
    }

    public void setDispMessage(String dispMessage) {
        this.dispMessage = dispMessage;
    }
}
