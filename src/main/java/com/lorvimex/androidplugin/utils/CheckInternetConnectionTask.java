/*
 * Checks whether a URL is reachable off the UI thread while a blocking progress dialog is shown.
 * onPreExecute runs first on the UI thread, doInBackground makes one HTTP request to the first
 * parameter, and onPostExecute dismisses the dialog and hands the outcome to the callback.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckInternetConnectionTask extends AsyncTask<String, Void, Boolean> 
{
	private Exception exception;
	private ProgressDialog progressDialog;
	private Activity activity;
	private boolean result;
	private IFinishCheckInternet iFinishCheckInternet;
	
	public CheckInternetConnectionTask(Activity activity, IFinishCheckInternet finishCheckInternet) 
	{
		this.activity = activity;
		iFinishCheckInternet = finishCheckInternet;
	}

	@Override
	protected Boolean doInBackground(String... params) 
	{
		try 
		{
			// Only params[0] is used; a malformed URL raises MalformedURLException, which is an
			// IOException, so it also yields false.
			URL url = new URL(params[0]);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("User-Agent", "Test");
			urlc.setRequestProperty("Connection", "close");
			// 1.5 s connect and read timeouts, so an unreachable or silent host quickly lands in
			// the IOException branch.
			urlc.setConnectTimeout(1500);
			urlc.setReadTimeout(1500);
			urlc.connect();

			// Check response code
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				// Only status 200 counts as success; any other final status, such as 404 or 500,
				// returns false.
				result = true;
				return result;
			}
			else
			{
				result =  false;
				return result;
			}
		} 
		catch (IOException e) 
		{
			result = false;
			return result;
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog( activity );
		progressDialog.setMessage( "checking..." );
		// Not cancelable, so the user cannot dismiss the dialog before onPostExecute runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

    @Override
    protected void onPostExecute(Boolean result) 
    {
    	progressDialog.cancel();
    	this.result = result;
    	iFinishCheckInternet.checkInternetComplete(result);
    }
}
