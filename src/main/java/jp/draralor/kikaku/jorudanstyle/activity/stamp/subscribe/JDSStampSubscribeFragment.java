/*
 * Shows a stamp-campaign application form as a preference screen, checks the values stored in the
 * default SharedPreferences, and submits them as a registration for the host's group. onCreate
 * inflates one of two XML layouts depending on the build target. onActivityCreated either builds
 * the form at once (fixed enquete type) or first loads group data on a background task, whose
 * result supplies the variable enquete items before initPreference runs. The OK button calls
 * subscribe, which copies the stored values into the group's JDSStampSettingData and sends it on a
 * second background task. On success the enquete answers and setting data are removed and the host
 * activity finishes.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampAPIData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampBirthDialogPreference;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampUtil;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampVariableEnqueteData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSPreferenceButton;

public class JDSStampSubscribeFragment extends PreferenceFragment
{
    /**
     * Variable enquete items for the current group. It stays empty unless
     * loadGroupDataFinishOnMainThread finds items, so it is empty in the fixed type. Each item's
     * mID is the key of its generated preference, the key subscribe reads the answer from, and the
     * key cleared after a successful send.
     */
    private ArrayList<JDSStampVariableEnqueteData> mVariableEnquetes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created before anything can read it, so initEnqueteVariable, subscribe and the success
        // handler never see null even when the group load returns nothing.
        this.mVariableEnquetes = new ArrayList<JDSStampVariableEnqueteData>();

        // initPreference makes the same build-target check to pick its init routine, so the keys
        // it looks up must exist in the XML chosen here.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman)
        {
            this.addPreferencesFromResource(R.xml.preference_stamp_subscribe_yam);
        }
        else
        {
            this.addPreferencesFromResource(R.xml.preference_stamp_subscribe);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // In the variable type, building the form waits for the group load, and its completion
        // calls initPreference. The cast assumes the host is JDSStampSubscribePreferenceActivity.
        if (JDSStampUtil.enqueteType() == JDSStampUtil.EnqueteType.Fixed)
        {
            this.initPreference();
        }
        else
        {
            this.loadGroupDataOnBackground(((JDSStampSubscribePreferenceActivity) this.getActivity()).getGroupID());
        }
    }

    private void initPreference()
    {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman)
        {
            this.initPreferenceYamaman();
        }
        else
        {
            this.initPreferenceGeneral();
        }

        // Both XML layouts need a "button_ok" entry. Otherwise findPreference returns null and the
        // next line throws.
        JDSPreferenceButton oButton = (JDSPreferenceButton) this.findPreference("button_ok");
        oButton.setText(this.getActivity().getString(R.string.subscribe));
        oButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                JDSStampSubscribeFragment.this.subscribe();
            }
        });
    }

    /**
     * Unlike the Yamaman path, this never calls initEnqueteVariable, so no variable enquete items
     * are added to the screen here. In the variable type, subscribe still reads mVariableEnquetes
     * keys.
     */
    private void initPreferenceGeneral()
    {
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_name);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_area, true);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_zipcode);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_home);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_tel);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_age);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_enquete1, false);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_enquete2, false);
    }

    private void initPreferenceYamaman()
    {
        // Read here so the stored birth and FP values can be shown as summaries on their entries.
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_name);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_area, true);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_zipcode);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_home);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_tel);

        JDSStampBirthDialogPreference oBirthPreferencce = (JDSStampBirthDialogPreference) this.findPreference(this.getString(R.string.pref_key_stamp_birth));
        // The stored birth is converted from its registration form to a display form. The summary
        // is replaced only when the converted text is non-empty, so otherwise the summary from the
        // XML stays.
        String oBirth = JDSStampUtil.registBirthString2ShowBirthString(oPreference.getString(this.getString(R.string.pref_key_stamp_birth), ""));
        if (!StringUtil.isEmpty(oBirth))
        {
            oBirthPreferencce.setSummary(oBirth);
        }

        Preference oFpPreference = this.findPreference(this.getString(R.string.pref_key_stamp_fp_view));
        String oFpNo = oPreference.getString(this.getString(R.string.pref_key_stamp_fp), "");
        // The FP summary first falls back to the "unset" text. A non-empty stored number replaces
        // it with an "FP" prefix, e.g. stored "123" shows "FP123".
        oFpPreference.setSummary(this.getString(R.string.unset));
        if (!StringUtil.isEmpty(oFpNo))
        {
            oFpPreference.setSummary("FP" + oFpNo);
        }

        this.initEnqueteVariable();
    }

    private void initEnqueteVariable()
    {
        PreferenceScreen oScreen = this.getPreferenceScreen();
        PreferenceCategory oCategory = (PreferenceCategory) this.findPreference("enquete_category");
        // With no variable items, the whole "enquete_category" is removed from the screen rather
        // than left as an empty heading.
        if (CommonUtil.isListEmpty(this.mVariableEnquetes))
        {
            oScreen.removePreference(oCategory);
            LogManager.d("CommonUtil.isListEmpty(mVariableEnquetes)");
        }
        else
        {
            for (int i = 0; i < this.mVariableEnquetes.size(); i++)
            {
                JDSStampVariableEnqueteData oData = this.mVariableEnquetes.get(i);

                DialogPreference oPreference = null;

                // Each item becomes a ListPreference or an EditTextPreference keyed by its mID, so
                // the answer is saved under that key. Items of any other type leave oPreference
                // null and are skipped below.
                if (oData.mType == JDSStampVariableEnqueteData.Type.List)
                {
                    ListPreference oListPreference = new ListPreference(this.getActivity());
                    oPreference = oListPreference;

                    oListPreference.setTitle(oData.mTitle);
                    oListPreference.setDialogTitle(oData.mTitle);
                    oListPreference.setSummary("");
                    oListPreference.setKey(oData.mID);
                    oListPreference.setDefaultValue("");
                    // The user sees mSelect labels, but the saved value is the mSelectForSend
                    // element at the same index. The two lists are used as parallel arrays.
                    oListPreference.setEntries(oData.mSelect.toArray(new String[0]));
                    oListPreference.setEntryValues(oData.mSelectForSend.toArray(new String[0]));
                }


                if (oData.mType == JDSStampVariableEnqueteData.Type.Text)
                {
                    EditTextPreference oEditTextPreference = new EditTextPreference(this.getActivity());
                    oPreference = oEditTextPreference;

                    oEditTextPreference.setTitle(oData.mTitle);
                    oEditTextPreference.setDialogTitle(oData.mTitle);
                    oEditTextPreference.setSummary("");
                    oEditTextPreference.setKey(oData.mID);

                    InputFilter[] filters = new InputFilter[1];
                    // Limits typed input to mLimit characters.
                    filters[0] = new InputFilter.LengthFilter(oData.mLimit);
                    oEditTextPreference.getEditText().setFilters(filters);
                }

                if (oPreference != null)
                {
                    LogManager.d("add:" + oPreference.getTitle());
                    oCategory.addPreference(oPreference);
                }
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast for that field:
     * name, home, tel, then birth for Yamaman, or zipcode then age otherwise. It returns true once
     * the send task has started, not once the send has succeeded.
     */
    private boolean subscribe()
    {
        if (!this.validateName())
        {
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.input_name_error), Toast.LENGTH_LONG).show();
            return false;
        }
        else if (!this.validateHome())
        {
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.input_home_error), Toast.LENGTH_LONG).show();
            return false;
        }
        else if (!this.validateTel())
        {
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.input_tel_error), Toast.LENGTH_LONG).show();
            return false;
        }
        else if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman)
        {
            if (!this.validateBirth())
            {
                Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.input_birth_error), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        else
        {
            if (!this.validateZipcode())
            {
                Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.input_zipcode_error), Toast.LENGTH_LONG).show();
                return false;
            }
            else if (!this.validateAge())
            {
                Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.input_age_error), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        JDSStampSubscribePreferenceActivity oActivity = (JDSStampSubscribePreferenceActivity) this.getActivity();

        // The group's setting data is taken from the singleton manager and changed in place. This
        // same object goes to the send task and is removed from the manager on success.
        JDSStampSettingData oData = JDSStampSettingDataManager.getInstance().get(oActivity.getGroupID());

        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        // Gender, area and place fall back to "0" when unset, so parseInt gets a number instead of
        // an empty string.
        String oGender = oPreference.getString(this.getString(R.string.pref_key_stamp_gender), "");
        if (StringUtil.isEmpty(oGender))
        {
            oGender = "0";
        }

        String oArea = oPreference.getString(this.getString(R.string.pref_key_stamp_area), "");
        if (StringUtil.isEmpty(oArea))
        {
            oArea = "0";
        }

        String oPlace = oPreference.getString(this.getString(R.string.pref_key_stamp_place), "");
        if (StringUtil.isEmpty(oPlace))
        {
            oPlace = "0";
        }

        String oForeign = oPreference.getString(this.getString(R.string.pref_key_stamp_foreign), "");

        String oEnquete1 = oPreference.getString(this.getString(R.string.pref_key_stamp_enquete1), "");

        String oEnquete2 = oPreference.getString(this.getString(R.string.pref_key_stamp_enquete2), "");

        String oFP = oPreference.getString(this.getString(R.string.pref_key_stamp_fp), "");

        String oBirth = oPreference.getString(this.getString(R.string.pref_key_stamp_birth), "");

        oData.mRegistGender = Integer.parseInt(oGender);
        oData.mRegistArea = Integer.parseInt(oArea);
        oData.mRegistPlace = Integer.parseInt(oPlace);
        oData.mRegistForeign = oForeign;
        oData.mRegistFP = oFP;

        oData.mRegistName = oPreference.getString(this.getString(R.string.pref_key_stamp_name), "");
        oData.mZipCode = oPreference.getString(this.getString(R.string.pref_key_stamp_zipcode), "");
        oData.mHome = oPreference.getString(this.getString(R.string.pref_key_stamp_home), "");
        oData.mTel = oPreference.getString(this.getString(R.string.pref_key_stamp_tel), "");
        oData.mAge = oPreference.getString(this.getString(R.string.pref_key_stamp_age), "");
        oData.mBirth = oBirth;

        // Fixed type: enquete1 and enquete2 are parsed only when set, so an unanswered one keeps
        // whatever the object already held. Variable type: answers are collected in
        // mVariableEnquetes order, with "" for unanswered items, giving one entry per item.
        if (JDSStampUtil.enqueteType() == JDSStampUtil.EnqueteType.Fixed)
        {
            if (!StringUtil.isEmpty(oEnquete1))
            {
                oData.mEnquete = Integer.parseInt(oEnquete1);
            }

            if (!StringUtil.isEmpty(oEnquete2))
            {
                oData.mEnquete2 = Integer.parseInt(oEnquete2);
            }

            oData.mEnquete3 = oPreference.getString(this.getString(R.string.pref_key_stamp_enquete3), "");
        }
        else
        {
            oData.mEnquetes = new ArrayList<String>();
            for (int i = 0; i < this.mVariableEnquetes.size(); i++)
            {
                String oSendString = oPreference.getString(this.mVariableEnquetes.get(i).mID, "");
                oData.mEnquetes.add(oSendString);
            }
        }

        this.sendAppRegistAPIOnBackgroud(oData);

        return true;
    }

    /**
     * Like the other validate methods below, this rereads the value from the default
     * SharedPreferences and checks only that it is non-empty, with no format check.
     */
    private boolean validateName()
    {
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String oName = oPreference.getString(this.getString(R.string.pref_key_stamp_name), "");

        return !StringUtil.isEmpty(oName);
    }

    private boolean validateZipcode()
    {
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String oZipcode = oPreference.getString(this.getString(R.string.pref_key_stamp_zipcode), "");

        return !StringUtil.isEmpty(oZipcode);
    }

    private boolean validateHome()
    {
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String oHome = oPreference.getString(this.getString(R.string.pref_key_stamp_home), "");

        return !StringUtil.isEmpty(oHome);
    }

    private boolean validateTel()
    {
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String oTel = oPreference.getString(this.getString(R.string.pref_key_stamp_tel), "");

        return !StringUtil.isEmpty(oTel);
    }

    private boolean validateAge()
    {
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String oAge = oPreference.getString(this.getString(R.string.pref_key_stamp_age), "");

        return !StringUtil.isEmpty(oAge);
    }

    private boolean validateBirth()
    {
        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        String oBirth = oPreference.getString(this.getString(R.string.pref_key_stamp_birth), "");

        return !StringUtil.isEmpty(oBirth);
    }

    /**
     * [APIコール] グループデータを取得し、その結果を元に画面初期化を行う
     *
     * @param _ItemId グループID
     */
    @SuppressLint("NewApi")
    private void loadGroupDataOnBackground(String _ItemId)
    {
        LogManager.d("");

        // Copied to a final local so the anonymous task can capture it.
        final String fItem_id = _ItemId;

        new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;
            List<JDSStampAPIData> resp;

            @Override
            protected void onPreExecute()
            {
                dialog = new JDSProgressDialog(JDSStampSubscribeFragment.this.getActivity(), true);
                // The progress dialog stays up for the whole load. Its showing state is what
                // onPostExecute checks.
                this.dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                JDSStampDataLoader loader = new JDSStampDataLoader();
                loader.setItemId(fItem_id);
                // Runs off the main thread, and the response is kept in a field for onPostExecute.
                // This always returns true, so the Boolean result is not consulted.
                this.resp = loader.doLoad(JDSStampSubscribeFragment.this.getActivity());
                return true;
            }

            protected void onPostExecute(Boolean result)
            {
                try
                {
                    // The response is handled only while the dialog is still showing. If it was
                    // dismissed before completion, initPreference is never called and the form
                    // stays uninitialised. Any exception raised while handling the result is
                    // caught and ignored.
                    if (this.dialog.isShowing())
                    {
                        JDSStampSubscribeFragment.this.loadGroupDataFinishOnMainThread(this.resp);
                    }
                    this.dialog.dismiss();
                }
                catch (Exception e)
                {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * [APIコール終了、メインスレッド] 可変アンケートの初期化を行う
     *
     * @param resp 取得したグループデータ
     */
    private void loadGroupDataFinishOnMainThread(List<JDSStampAPIData> resp)
    {
        LogManager.d("");

        // An empty response leaves mVariableEnquetes as the empty list from onCreate. Otherwise
        // only the first element is used, and its enquets list is copied when present.
        if (CommonUtil.isListEmpty(resp))
        {
            LogManager.i("NO ENQUETE");
        }
        else
        {
            JDSStampAPIData item = resp.get(0);
            this.mVariableEnquetes = new ArrayList<JDSStampVariableEnqueteData>();
            if (!CommonUtil.isListEmpty(item.enquets))
            {
                this.mVariableEnquetes = new ArrayList<JDSStampVariableEnqueteData>(item.enquets);
            }
        }

        // Runs in every case, so the form and OK button are set up even when no enquete data came
        // back.
        this.initPreference();
    }

    /**
     * [APIコール] 登録内容を送信する
     *
     * @param _Data 送信データ
     */
    @SuppressLint("NewApi")
    private void sendAppRegistAPIOnBackgroud(JDSStampSettingData _Data)
    {
        final JDSStampSettingData fData = _Data;

        new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute()
            {
                dialog = new JDSProgressDialog(JDSStampSubscribeFragment.this.getActivity(), true);
                this.dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // The boolean from doAppRegist reaches onPostExecute as the success flag.
                return new JDSStampDataLoader().doAppRegist(getActivity(), fData);
            }

            protected void onPostExecute(Boolean result)
            {
                try
                {
                    // As in the group load, the result is handled only while the dialog is
                    // showing, and exceptions are swallowed.
                    if (this.dialog.isShowing())
                    {
                        JDSStampSubscribeFragment.this.sendAppRegistAPIFinishOnMainThread(fData, result);
                    }
                    this.dialog.dismiss();
                }
                catch (Exception e)
                {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * [APIコール終了、メインスレッド] 申し込み終了をユーザーに伝える
     *
     * @param _Data    送信データ
     * @param _Resp    送信結果
     */
    private void sendAppRegistAPIFinishOnMainThread(JDSStampSettingData _Data, boolean _Resp)
    {
        // On failure nothing is cleared, so the form keeps its values and the user can press the
        // button again to retry.
        if (!_Resp)
        {
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
            return;
        }

        // On success the group's setting data is removed and only the enquete answers are cleared,
        // each removal committed at once. Name, home, tel and other personal fields stay in the
        // preferences and prefill the next form.
        JDSStampSettingDataManager.getInstance().remove(this.getActivity(), _Data);

        SharedPreferences oPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        oPreference.edit().remove(this.getString(R.string.pref_key_stamp_enquete1)).commit();
        oPreference.edit().remove(this.getString(R.string.pref_key_stamp_enquete2)).commit();
        oPreference.edit().remove(this.getString(R.string.pref_key_stamp_enquete3)).commit();
        for (JDSStampVariableEnqueteData oEnqueteData : this.mVariableEnquetes)
        {
            oPreference.edit().remove(oEnqueteData.mID).commit();
        }

        Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.subscribe_success), Toast.LENGTH_LONG).show();
        // Closing the host activity ends the flow after the success toast.
        this.getActivity().finish();
    }
}
