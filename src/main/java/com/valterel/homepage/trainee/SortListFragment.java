/*
 * Shows one tab's trainer list; the tab is named by the fragment argument keyed on TabType's
 * simple name. Loading starts once the location is known: at once if already located, otherwise
 * location updates start and an EventBus location event triggers it. Each success replaces the
 * trainers list and the ListView adapter. An empty list leads to reloads on later starts and to
 * bounded retries after errors, both counted by autoRefreshCount. Tapping a row opens
 * TrainerActivity with that trainer's id.
 */
package com.valterel.homepage.trainee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.events.MinorLocationChangeEvent;
import com.valterel.homepage.trainee.TraineeHomeFragmentPresenter.TabType;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.TrainerEntity;
import com.tencent.mapsdk.raster.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SortListFragment extends Fragment implements AdapterView.OnItemClickListener{

    private TabType tabType;
    private List<TrainerEntity> trainers=new ArrayList<>();
    private int autoRefreshCount,pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sort_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String tabName = getArguments().getString(TabType.class.getSimpleName());
        tabType = TabType.getTabType(tabName);

        // Registration is guarded because the view can be recreated, and it is undone in
        // onDestroyView.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (AppLocationManager.getInstance().isLocated()){
            onEvent(null);
        }
        else{
            AppLocationManager.getInstance().startRequestLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first start only moves the counter from 0 to 1, since onActivityCreated has already
        // loaded. Later starts reload while the list is still empty.
        if(isRefreshTrainers(autoRefreshCount,trainers)&&AppLocationManager.getInstance().isLocated()){
            onEvent(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Checks the value passed in, which is the count before this call adds one to the field. With
     * an empty list, a call with 0 returns false and leaves 1, while a call with 1 returns true
     * and leaves 2.
     */
    private boolean isRefreshTrainers(int autoRefreshCount,List<TrainerEntity> trainers){

        this.autoRefreshCount++;
        if(autoRefreshCount>0&&trainers.size()<=0){
            return true;
        }else{
            return false;
        }
    }

    private Response.Listener getTrainersSuccessListener(){
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                showTrainers(response);
            }
        };
    }

    private void showTrainers(List<TrainerEntity> response){
        trainers = response;
        showTrainerList(response);
        // The matching-trainer dialog is requested after every successful load.
        TraineeHomeFragmentPresenter.showMatchingTrainerDialog(getActivity());
    }

    public void showTrainerList(List<TrainerEntity> response){
        if(getView()!=null){
            getView().findViewById(R.id.fragmentSortList_trainerProgressBar).setVisibility(View.GONE);
            // A null or empty response hides the progress bar but leaves any earlier adapter in
            // place.
            if(response!=null&&response.size()>0){
                ListView listView = (ListView) getView().findViewById(R.id.fragmentSortList_trainerListView);
                // Search results, unlike the tab's own list, carry no tab, so they get no next pages.
                TrainerListAdapter listAdapter = new TrainerListAdapter(getActivity(),response,response==trainers?tabType.name():null);
                listView.setAdapter(listAdapter);
            }
        }
    }

    private Response.ErrorListener getTrainersErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getView()!=null){
                    getView().findViewById(R.id.fragmentSortList_trainerProgressBar).setVisibility(View.GONE);
                }
                // Retries stop once the count passes 6. An error at count 6 retries and leaves 7;
                // the next error then fails the first test, so the count no longer grows. Each
                // start also adds one, which reduces the retries left.
                if(autoRefreshCount<=6&&isRefreshTrainers(autoRefreshCount,trainers)){
                    onEvent(null);
                }
            }
        };
    }

    // region EventBus回呼區

    public void onEvent(MinorLocationChangeEvent e) {
        // On the distance tab a stored first page is shown at once, and a fresh first-page request
        // is still sent below.
        if(APIManager.getInstance().getStorageFirstPageTrainerList()!=null&&tabType==TabType.distance) {
            showTrainers(APIManager.getInstance().getStorageFirstPageTrainerList());
        }
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        APIManager.getInstance().getTrainers(myLocation.getLatitude(), myLocation.getLongitude(), "", tabType.name(),"0", getTrainersSuccessListener(), getTrainersErrorListener());
    }

    // endregion

    // region ListView Item 的點擊事件區

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the adapter, so it works for whichever list is currently set.
        TrainerEntity e = ((TrainerListAdapter) parent.getAdapter()).getItem(position);
        Intent i = new Intent(getActivity(), TrainerActivity.class);
        i.putExtra("trainer_id", e.get_id());
        getActivity().startActivity(i);
    }

    // endregion
}
