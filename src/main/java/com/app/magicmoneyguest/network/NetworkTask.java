package com.app.magicmoneyguest.network;

import android.content.Context;
import android.os.AsyncTask;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.Utility;

/**
 * This class make request to service using POST, GET, DELETE or multipart.
 */
public class NetworkTask extends AsyncTask<String, Void, ClsNetworkResponse> {
	
	private Context mContext;
	private AsyncTaskCompleteListener mCallback;

	private boolean isGet = false;
	private boolean isDelete = false;
	private boolean isMultipartEntity = false;
	private long pkId = -1;
	private String request;
	
	private String filePath;
	private String filePathKey;

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	/**
	 * Constructor of base Async task. Constructor method of base Async task used to initialize mContext and mCallback
	 * objects
	 * @param context we used returning context 
	 */
	public NetworkTask(Context context) {
		mContext = context;
		try {
			// The callback is taken from the context only when the context implements
			// AsyncTaskCompleteListener; otherwise it stays null until setmCallback is called, and
			// no callback runs.
			mCallback = (AsyncTaskCompleteListener) context;
		} catch (ClassCastException ex) {
			Utility.log("======Base Async======", "Ignore ClassCastException. If don't get call back, then check this.");
		}
	}

	public boolean isMultipartEntity() {
		return isMultipartEntity;
	}

	public void setIsMultipartEntity(boolean isMultipartEntity) {
		this.isMultipartEntity = isMultipartEntity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected void onPostExecute(ClsNetworkResponse result) {
		super.onPostExecute(result);
		
		// The pkId set before execute goes back on the response so the caller can tell which of
		// several tasks finished.
		if (result != null)
			result.setPkId(getPkId());
			
		if (mCallback != null) {
			mCallback.onTaskComplete(result);
		}
	}

	@Override
	protected ClsNetworkResponse doInBackground(String... pParams) {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ClsNetworkResponse resp = null;
		// Only a call with exactly two arguments, url then request code, sends anything; any other
		// count passes a null response on.
		if (pParams.length == 2) {
			resp = callWithParameter(pParams[0], pParams[1]);
		}

		// doBackGround runs on the worker thread, so the callback can parse the reply off the main
		// thread before onTaskComplete runs on it.
		if (mCallback != null) {
			// Let the callback process the response in the background.
			return mCallback.doBackGround(resp);
		} else {
			return resp;
		}
	}

	/**
	 * This method is used to call the service through NetworkConnectionClient using POST, GET, DELETE or multipart and
	 * return the ClsNetworkResponse clsResponse.
	 * @param pUrl to request service
	 * @param pRequestCode request code of the service
	 * @return the ClsNetworkResponse of the call, or one with a display message when there is no connection or no url.
	 */
	public ClsNetworkResponse callWithParameter(String pUrl, String pRequestCode) {
		ClsNetworkResponse clsResponse = new ClsNetworkResponse();
		if (pUrl != null && pRequestCode != null) {
			clsResponse.setUrl(pUrl);
			// The request code must be a decimal integer string; anything else makes
			// Integer.valueOf throw NumberFormatException.
			clsResponse.setRequestCode(Integer.valueOf(pRequestCode));
			clsResponse.setPkId(getPkId());

			// Start as failed and offline so that every early return reports failure unless the
			// client sets otherwise.
			clsResponse.setSuccess(false);
			clsResponse.setNetworkConneted(false);
			clsResponse.setResult_String(null);
			clsResponse.setObject(null);

			boolean hasInternet = Utility.checkInternetConnection(mContext);

			if (hasInternet) {
				clsResponse.setNetworkConneted(true);
				clsResponse.setRequest(getRequest());
				clsResponse.setFilePath(getFilePath());
				clsResponse.setFilePathKey(getFilePathKey());

				NetworkConnectionClient connenctionClient = new NetworkConnectionClient(clsResponse);
				if(getRequest()!=null)
					Utility.log("Request param","@"+getRequest());

				if(isDelete)
					connenctionClient.execute(NetworkConnectionClient.DELETE, mContext);
				else if(isMultipartEntity)
					connenctionClient.execute(NetworkConnectionClient.MULTI_PART, mContext);
				else if (isGet)
					connenctionClient.execute(NetworkConnectionClient.GET, mContext);
				else
					connenctionClient.execute(NetworkConnectionClient.POST, mContext);
				// The client's response replaces the local one; the request body and url are then
				// cleared so they are not kept on the returned object.
				clsResponse = connenctionClient.getClsResponse();
				clsResponse.setRequest(null);
				clsResponse.setUrl(null);
				
			} else {
				try {
					// The catch covers a null context, which falls back to a fixed English
					// message.
					clsResponse.setDispMessage(mContext.getResources().getString(R.string.please_check_your_internet_connection));
				} catch (NullPointerException e) {
					clsResponse.setDispMessage("Please check your internet connection");
				}
			}

		} else {
			
				// No null check here: with a null context this line throws.
				clsResponse.setDispMessage(mContext.getResources().getString(R.string.please_check_url));
			
		}
		return clsResponse;
	}

	public void setmCallback(AsyncTaskCompleteListener mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * check whether the request uses DELETE
	 * @return Boolean value
	 */
	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * set whether the request uses DELETE
	 * @param isDelete Boolean value
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * check whether the request uses GET
	 * @return Boolean value
	 */
	public boolean isGet() {
		return isGet;
	}

	/**
	 * set whether the request uses GET
	 * @param isGet Boolean value
	 */
	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	/**
	 * get the id that is passed back in the response
	 * @return id value
	 */
	public long getPkId() {
		return pkId;
	}

	/**
	 * set the id that is passed back in the response
	 * @param pkId id value
	 */
	public void setPkId(long pkId) {
		this.pkId = pkId;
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
}
