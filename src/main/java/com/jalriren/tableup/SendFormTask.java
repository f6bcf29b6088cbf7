/*
 * Posts a URL-encoded form to a server path on a background thread behind a "Sending..." progress
 * dialog, then passes the parsed reply to the subclass. Entries put into form before execute
 * become the request body. onSent runs on the UI thread only when a non-null reply was parsed.
 * finishWith is a helper subclasses can call to end their screen with a result.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.models.Error;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Posts the form to the server path and hands the answer (read as the wrapper class) to onSent.
 * A refusal's {"error":{"message":...}} is shown in a "There was a problem" dialog.
 */
public abstract class SendFormTask<W> extends AsyncTask<Void, Void, Boolean> {
    protected final MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
    protected final Activity activity;
    /**
     * Both are set only when the server answers with a 4xx status. On any other failure they keep
     * their earlier values, which are null and 0 for a fresh task.
     */
    protected Error errorMessage;
    protected int statusCode;

    private final String path;
    private final Class<W> wrapperClass;
    private W response;
    private ProgressDialog progressDialog;

    public SendFormTask(Activity activity, String path, Class<W> wrapperClass) {
        this.activity = activity;
        this.path = path;
        this.wrapperClass = wrapperClass;
    }

    protected abstract void onSent(W response);

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Sending...");
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = activity.getString(R.string.api_url_base) + activity.getString(R.string.api_url_prefix) + path;
        RestTemplate restTemplate = new RestTemplate();
        // The form converter writes the MultiValueMap as an application/x-www-form-urlencoded
        // body. The Jackson converter reads the JSON reply into wrapperClass.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        try {
            response = restTemplate.postForObject(url, form, wrapperClass);
            // An empty reply body gives null, which counts as failure and shows the generic
            // message.
            return response != null;
        } catch (HttpClientErrorException e) {
            statusCode = e.getStatusCode().value();
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Any failure in reading or mapping the error body sets errorMessage to null, so
                // the dialog falls back to the generic text.
                errorMessage = mapper.treeToValue(mapper.readTree(e.getResponseBodyAsString()).path("error"), Error.class);
            } catch (Exception exc) {
                errorMessage = null;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // response was stored by doInBackground and is handed to onSent only on success. A server
        // message with empty text also falls back to the generic one.
        if (success) {
            onSent(response);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("There was a problem")
                    .setMessage(errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage()) ? errorMessage.getMessage() : "Something went wrong.  Please try again.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Shows the answer; OK returns RESULT_OK to the screen that started the activity and closes it.
     */
    protected void finishWith(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }).show();
    }
}
