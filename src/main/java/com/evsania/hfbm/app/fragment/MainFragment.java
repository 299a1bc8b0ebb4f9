/*
 * Builds the main screen as a vertical list of the programs the logged-in user may open. The
 * authorized program list comes from ControllerApplication, and each entry is paired with an image
 * id by matching its "pgmId" against the parallel ID and image arrays in Configuration. The list
 * and the image ids then go to MainRecycleViewAdapter, with zero spacing between items.
 */
package com.evsania.hfbm.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hfbm.app.Configuration;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.MainRecycleViewAdapter;
import com.evsania.hfbm.app.util.SpaceItemDecoration;

import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment {

    private static MainFragment mInstance;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_main,container,false);
        // map each authorized pgmId to its image id for the recycleView.
        int[]arrayImgId;
        List<Map<String,String>>mAuthorizedPgmList=ControllerApplication.getInstance().getAuthorizedPgm();
        // One slot per authorized program, filled in list order.
        arrayImgId=new int[mAuthorizedPgmList.size()];
        int k=0;
        // k advances only on a match, so slot k holds the image for the k-th matched program. If
        // the program's pgmId equals ARRAY_PGM_ID[2], then ARRAY_ID_IMAGE_PGM[2] goes into slot k,
        // so the two Configuration arrays must stay index-aligned.
        for(Map<String,String>pgmMap:mAuthorizedPgmList){
            for(int i=0;i<Configuration.ARRAY_PGM_ID.length;i++){
                if(Configuration.ARRAY_PGM_ID[i].equals(pgmMap.get("pgmId"))){
                    arrayImgId[k]=Configuration.ARRAY_ID_IMAGE_PGM[i];
                    k++;
                }
            }
        }

        RecyclerView recyclerViewMain=(RecyclerView)mView.findViewById(R.id.recycle_view_main);
        recyclerViewMain.setLayoutManager(new LinearLayoutManager(getContext()));
        MainRecycleViewAdapter mainRecycleViewAdapter = new MainRecycleViewAdapter(getContext(), mAuthorizedPgmList,arrayImgId);
        recyclerViewMain.addItemDecoration(new SpaceItemDecoration(0));
        recyclerViewMain.setAdapter(mainRecycleViewAdapter);

        return mView;
    }
}
