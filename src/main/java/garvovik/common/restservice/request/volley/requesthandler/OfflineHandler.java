/*
 * Answers a request from a JSON asset bundled with the app. Without an offline file name it fails
 * at once with a no-network Failure. Otherwise an AsyncTask opens and reads the asset off the main
 * thread, then reports the text or a read Failure in onPostExecute.
 */
package garvovik.common.restservice.request.volley.requesthandler;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import garvovik.common.CommonUtil;
import garvovik.common.database.requestcache.RequestCache;
import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.request.volley.request.VolleyRequest;
import garvovik.common.util.FileUtil;

public class OfflineHandler<P, T> implements Handler<P, T> {

    @Override
    public void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, RequestCache cache) {
    }

    @Override
    public void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, P neededInformation) {
        // Return with error if no offline file is defined
        if (request.getOfflineJson() == null) {
            Failure failure = new Failure();
            // This flag is set only on this path, so listeners can tell a missing network with no
            // offline fallback apart from a failed asset read.
            failure.setNoNetworkAvailable(true);
            failure.setResponse("No network connection.");
            failure.setRequest(request);
            if (listener != null) {
                listener.callOnFailureAndFinish(request, null, failure);
            }
        } else {
            doOfflineRequest(listener, request, neededInformation);
        }
    }

    // Get data from local offline file
    private void doOfflineRequest(final BaseServiceListener<T> listener, final VolleyRequest<T> request, P neededInformation) {
        new AsyncTask<Void, Void, String>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask publishes background
            // work to the main thread before onPostExecute, so a failure set here is visible
            // there.
            Failure failure;

            @Override
            protected String doInBackground(Void... params) {
                // Try to get local offline file specified
                InputStream is;
                try {
                    is = CommonUtil.getContext().getAssets().open(request.getOfflineJson());
                } catch (IOException e) {
                    failure = new Failure();
                    failure.setResponse("File (" + request.getOfflineJson() + ") couldn't be read.");
                    failure.setThrowable(e);
                    // Returning null makes onPostExecute take the failure branch with a null text.
                    return null;
                }
                return FileUtil.readJsonFile(is);
            }

            @Override
            protected void onPostExecute(String offlineJson) {
                if (listener != null) {
                    if (failure != null) {
                        listener.callOnFailureAndFinish(request, offlineJson, failure);
                    } else if (offlineJson != null) {
                        listener.callOnResponse(request, offlineJson, false);
                    }
                }
            }

        }.execute();
    }

}
