/*
 * Fetches a list of rows, each with country, location, carrier and compCode, from the server and
 * shows them in a RecyclerView through ChgEnvRecycleViewAdapter. newInstance() hands out one
 * shared static instance, which onDestroy clears. onCreateView inflates the layout, attaches an
 * empty adapter, then sends the request. On success the parsed rows replace the list under a new
 * adapter, while a server failure, a parse error or a network error shows a GenericAlertDialog.
 */
package com.evsania.hfbm.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.ChgEnvRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChgEnvFragment extends Fragment {
    /**
     * Public and static, so it outlives any one screen until onDestroy resets it.
     */
    public static ChgEnvFragment mInstance;
    private static final String REQUEST_TAG = ChgEnvFragment.class.getSimpleName();
    private SharedPreferences mPreferences;
    /**
     * Replaced by each successful response; the adapter built in onCreateView keeps the earlier
     * empty list.
     */
    private ArrayList<Map<String, String>> mEnvList;
    /**
     * Kept so the response callback can find the RecyclerView after onCreateView has returned.
     */
    private View mView;

    /**
     * Keeps one static instance until it is destroyed, so every later call meanwhile returns the
     * same fragment.
     */
    public static ChgEnvFragment newInstance() {
        if (mInstance == null)
            mInstance = new ChgEnvFragment();
        return mInstance;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, which does
     * not set mInstance.
     */
    public ChgEnvFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of the fragment, its views and through them its activity.
        mInstance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // attachToRoot is false: the container only supplies layout parameters and the fragment
        // manager adds the returned view.
        mView = inflater.inflate(R.layout.fragment_chg_env, container, false);

        RecyclerView recyclerViewChgEnv = (RecyclerView) mView.findViewById(R.id.recycle_view_chg_env);
        recyclerViewChgEnv.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty list and adapter are attached first so the RecyclerView has an adapter while
        // the request is pending.
        mEnvList = new ArrayList<Map<String, String>>();

        ChgEnvRecycleViewAdapter chgEnvRecycleViewAdapter = new ChgEnvRecycleViewAdapter(mEnvList);
        recyclerViewChgEnv.setAdapter(chgEnvRecycleViewAdapter);

        Map<String, String> mParams = new HashMap<String, String>();
        // The request carries only this action entry, with no JSON params.
        mParams.put("action", "HUIMD010_GetUserEnvr");

        // The callbacks call getResources(), which needs the fragment to still be attached, so a
        // response or error that arrives after the user has left is dropped.
        RequestController.getmInstance().makeStringRequest(
                getContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        // Parsing json array response
                        // loop through each json object
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws if "success" is missing, landing in the catch
                            // below.
                            boolean success = jsonObject.getBoolean("success");
                            if (success == true) {
                                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                                Log.d(REQUEST_TAG, "length : " + String.valueOf(jsonArray.length()));

                                mEnvList = new ArrayList<Map<String, String>>();

                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectEnv = jsonArray.getJSONObject(i);
                                    Map<String, String> userEnv = new HashMap<String, String>();
                                    // getString throws on any missing key, so one incomplete row
                                    // aborts the whole parse: the rows collected so far are never
                                    // shown and the JSON alert appears instead.
                                    userEnv.put("country", jsonObjectEnv.getString("country"));
                                    userEnv.put("location", jsonObjectEnv.getString("location"));
                                    userEnv.put("carrier", jsonObjectEnv.getString("carrier"));
                                    userEnv.put("compCode", jsonObjectEnv.getString("compCode"));
                                    mEnvList.add(userEnv);
                                    Log.d(REQUEST_TAG, jsonObjectEnv.getString("location"));
                                }

                                // Looks up the RecyclerView again through mView and gives it a
                                // fresh LinearLayoutManager.
                                RecyclerView recyclerViewChgEnv = (RecyclerView) mView.findViewById(R.id.recycle_view_chg_env);
                                recyclerViewChgEnv.setLayoutManager(new LinearLayoutManager(getContext()));
                                if (mEnvList != null) {
                                    // An empty rows array skips this block, leaving the empty
                                    // adapter from onCreateView in place.
                                    if (mEnvList.size() > 0) {
                                        Log.d(REQUEST_TAG, "mEnvList > 0, go adapter");

                                        ChgEnvRecycleViewAdapter chgEnvRecycleViewAdapter = new ChgEnvRecycleViewAdapter(mEnvList);
                                        recyclerViewChgEnv.setAdapter(chgEnvRecycleViewAdapter);
                                    }
                                }
                            } else {
                                // A missing "msg" throws and is reported by the JSON catch
                                // instead.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(getContext(), getResources().getString(R.string.title_fragment_chg_env), getResources().getString(R.string.msg_chg_env_failed) + " " + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new GenericAlertDialog().showAlert(getContext(), getResources().getString(R.string.title_fragment_chg_env), getResources().getString(R.string.msg_json_exception));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logging comes before the attachment check, so errors are still logged
                        // for a fragment that has been left.
                        Log.e(REQUEST_TAG, error.getMessage(), error);
                        if (!isAdded()) return;
                        new GenericAlertDialog().showAlert(getContext(), getResources().getString(R.string.title_fragment_chg_env), getResources().getString(R.string.msg_response_error) + error.getMessage());
                    }
                },
                mParams,
                REQUEST_TAG);

        // Returned before the response arrives; the list is filled later by the callback.
        return mView;
    }
}
