/*
 * Reacts to a new Firebase messaging token by posting it, off the calling thread, to the push
 * registration server named in the url_push string resource. onTokenRefresh reads the token and
 * hands it to an AsyncTask whose doInBackground builds the request and tries up to three times. On
 * an HTTP 200 it stores the token through AppSetting, so the app records which ID the server
 * holds. The request body depends on JDSBuildConfig.isEnablePush2: either a raw JSON object that
 * also carries the app's UUID, or a JSON array sent as a form field.
 */
package jp.draralor.kikaku.jorudanstyle.common.push;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fcm登録,ID更新処理.
 */
public class JDSFirebaseInstanceIdService extends FirebaseInstanceIdService
{

    /**
     * onTokenRefresh.
     */
    @Override
    public void onTokenRefresh()
    {
        String token = FirebaseInstanceId.getInstance().getToken();
        LogManager.d(String.format("token[%s]", token));

        // The network work is handed to a background task, so this call returns without waiting
        // for the server.
        TokenSend3rdServerOnBackground(token);
    }

    /**
     * Regist token to server.
     *
     * @param token Fcm account Token.
     */
    private void TokenSend3rdServerOnBackground(final String token)
    {
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected Boolean doInBackground(Void... vs)
            {
                // Three attempts with a one-second pause after each failed one. A run that fails
                // every time therefore spends about three seconds asleep plus request time,
                // because the pause also follows the last attempt before false is returned.
                final int regist_retry = 3;
                final long regist_sleep = 1 * 1000;//ミリ秒

                String url = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_push);
                for (int i = 0; i < regist_retry; i++)
                {
                    // A fresh client and request are built on every attempt, so no request object
                    // from a failed try is reused.
                    DefaultHttpClient client = new DefaultHttpClient();
                    //POSTを宣言
                    HttpPost post = new HttpPost(url);
                    //パラメータをJSONに変換
                    String json = "";
                    if (JDSBuildConfig.isEnablePush2())
                    {
                        // The push2 path sends the JSON object as the raw body, so the content
                        // type is declared here; the other path leaves this header unset and lets
                        // the form entity supply its own.
                        post.setHeader("Content-Type", "application/json");
                        json = "{\"PushServiceType\":\"1\",\"PushDeviceId\":\"" + token + "\",\"uuid\":\"" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID() + "\"}";
                        LogManager.d("JSON:" + json);
                    }
                    else
                    {
                        json = "[{\"PushServiceType\":\"1\",\"PushDeviceId\":\"" + token + "\"}]";
                    }

                    try
                    {
                        if (JDSBuildConfig.isEnablePush2())
                        {
                            StringEntity entity = new StringEntity(json, "utf-8");
                            post.setEntity(entity);
                        }
                        else
                        {
                            List<NameValuePair> params = new ArrayList<>();
                            // The older format wraps the JSON array in a single form field named
                            // json, URL-encoded as UTF-8.
                            params.add(new BasicNameValuePair("json", json));
                            post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                        }

                        //データを送付
                        HttpResponse response = client.execute(post);

                        //ステータス取得
                        int status = response.getStatusLine().getStatusCode();
                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // is logged and retried.
                        if (status == HttpStatus.SC_OK)
                        {
                            LogManager.i("FCM regist dev-server success");
                            // The token is saved only after the server accepts it, so a failed
                            // registration leaves the previously stored ID in place.
                            new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).SetPushFCMId(token);
                            LogManager.d(String.format("FCM ID[%s]", token));
                            return true;
                        }
                        else
                        {
                            LogManager.e("status:" + status);
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();

                    }
                    catch (ClientProtocolException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        Thread.sleep(regist_sleep);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt during the pause ends the retries at once, and the task
                        // reports failure.
                        break;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {

            }
        };

        task.execute();
    }
}
