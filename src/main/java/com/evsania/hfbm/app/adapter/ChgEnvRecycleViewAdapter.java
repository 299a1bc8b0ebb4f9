/*
 * Lists work environments as buttons, each a map with country, location, carrier and compCode
 * keys, and switches to the tapped one. The click handler copies the row's values into adapter
 * fields and sends a changeWorkEnvr request with country, location and carrier. The response
 * listener reads the same fields back and saves all four, compCode included, in
 * ControllerApplication, then has MainActivity load the main fragment. Failures and unreadable
 * answers show an alert under the login title. The listeners take their context and resources from
 * mRecyclerView.
 */
package com.evsania.hfbm.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.Configuration;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.MainActivity;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChgEnvRecycleViewAdapter extends RecyclerView.Adapter<ChgEnvRecycleViewAdapter.ViewHolder> {

    private static final String REQUEST_TAG = ChgEnvRecycleViewAdapter.class.getSimpleName();
    private List<Map<String, String>> mEnvList;

    /**
     * Values of the last tapped row, read later by the response listener. A second tap before the
     * first answer arrives replaces them, so the environment saved is the one tapped last.
     */
    private String mCountry;
    private String mLocation;
    private String mCarrier;
    private String mCompCode;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private Button mBtnLocation;

        public ViewHolder(View chgEnvRecycleView) {
            super(chgEnvRecycleView);
            this.mBtnLocation = (Button) chgEnvRecycleView.findViewById(R.id.btn_location);
            this.mBtnLocation.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row is found through getAdapterPosition at tap time, not from the position bound
            // earlier.
            mCountry = mEnvList.get(getAdapterPosition()).get("country");
            mLocation = mEnvList.get(getAdapterPosition()).get("location");
            mCarrier = mEnvList.get(getAdapterPosition()).get("carrier");
            mCompCode = mEnvList.get(getAdapterPosition()).get("compCode");
            Toast.makeText(view.getContext(), mCountry + "-" + mLocation + "-" + mCarrier,
                    Toast.LENGTH_SHORT).show();
            // Only country, location and carrier are sent, each URL-encoded as UTF-8, so a space
            // becomes '+' ("New York" is sent as "New+York"). compCode stays on the device.
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("xctl", "changeWorkEnvr");
            try {
                mParams.put("country", URLEncoder.encode(mCountry, "utf-8"));
                mParams.put("location", URLEncoder.encode(mLocation, "utf-8"));
                mParams.put("carrier", URLEncoder.encode(mCarrier, "utf-8"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            RequestController.getmInstance().makeStringRequest(
                    view.getContext(),
                    new Response.Listener<String> () {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final boolean success = jsonObject.getBoolean("success");
                                // The four values go into a new map handed to
                                // ControllerApplication, then the main menu item is loaded; the
                                // cast needs the RecyclerView's context to be MainActivity.
                                if (success) {
                                    Log.d(REQUEST_TAG, "Post success....");
                                    Map<String, String> environmentMap = new HashMap<String, String>();
                                    environmentMap.put("country", mCountry);
                                    environmentMap.put("location", mLocation);
                                    environmentMap.put("carrier", mCarrier);
                                    environmentMap.put("compCode", mCompCode);
                                    ControllerApplication.getInstance().setEnvironment(environmentMap);
                                    ((MainActivity) mRecyclerView.getContext()).loadFragment(Configuration.INDEX_MENU_ITEM_MAIN, "main");
                                } else {
                                    // The server refused the switch; its msg follows the
                                    // login-failed text.
                                    String msg = jsonObject.getString("msg");
                                    new GenericAlertDialog().showAlert(mRecyclerView.getContext(),
                                            mRecyclerView.getResources().getString(R.string.title_fragment_login),
                                            mRecyclerView.getResources().getString(R.string.msg_login_failed) + " " + msg);
                                }
                            } catch (JSONException e) {
                                new GenericAlertDialog().showAlert(mRecyclerView.getContext(),
                                        mRecyclerView.getResources().getString(R.string.title_fragment_login),
                                        mRecyclerView.getResources().getString(R.string.msg_json_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server error: the Volley message is logged and appended
                            // to the response-error text.
                            Log.e(REQUEST_TAG, error.getMessage(), error);
                            new GenericAlertDialog().showAlert(mRecyclerView.getContext(),
                                    mRecyclerView.getResources().getString(R.string.title_fragment_login),
                                    mRecyclerView.getResources().getString(R.string.msg_response_error) + error.getMessage());
                        }
                    },
                    mParams,
                    REQUEST_TAG);
        }
    }

    /**
     * Set only once the adapter is attached to a RecyclerView; the listeners use it for context
     * and resources.
     */
    private RecyclerView mRecyclerView;

    /**
     * The list is kept by reference, not copied, so changes made to it are seen by later binds and
     * item counts.
     */
    public ChgEnvRecycleViewAdapter(ArrayList<Map<String, String>> mEnvList) {
        this.mEnvList = mEnvList;
    }

    @Override
    public ChgEnvRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_chg_env, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChgEnvRecycleViewAdapter.ViewHolder holder, int position) {
        // Label is country-location-carrier; a missing key shows as "null", since Map.get returns
        // null and string concatenation prints it that way.
        holder.mBtnLocation.setText(mEnvList.get(position).get("country") + "-" +
                    mEnvList.get(position).get("location") + "-" + mEnvList.get(position).get("carrier"));
    }

    @Override
    public int getItemCount() {
        return this.mEnvList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

}
