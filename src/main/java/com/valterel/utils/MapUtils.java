/*
 * Helpers over trainer lists: straight-line distance between two map coordinates, a sort method
 * that filters or orders the list by type, lookup by id, and filtering by level. Distances come
 * from Android's Location.distanceTo in metres, and the distance case measures from the location
 * AppLocationManager reports. Some paths change the caller's list and return it, others build and
 * return a new one.
 */
package com.valterel.utils;

import android.location.Location;

import com.valterel.managers.AppLocationManager;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.models.TrainerUtils;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MapUtils {

    /**
     * Copies both coordinates into Location objects so the platform's distance in metres can be
     * used.
     */
    public static float distanceBetween(LatLng position1, LatLng position2) {
        Location locationA = new Location("point A");
        locationA.setLatitude(position1.getLatitude());
        locationA.setLongitude(position1.getLongitude());
        Location locationB = new Location("point B");
        locationB.setLatitude(position2.getLatitude());
        locationB.setLongitude(position2.getLongitude());

        float distance = locationA.distanceTo(locationB);

        return Math.abs(distance);
    }

    public static List<TrainerEntity> sort(List<TrainerEntity> trainers, TrainerEntity.SortType type) {
        switch (type) {
            case distance:
                LatLng currentLocation = AppLocationManager.getInstance().getCurrentLocation();

                // Removes through the iterator so the list can shrink during the loop; the
                // remaining order is left as it was.
                for (Iterator<TrainerEntity> iter = trainers.listIterator(); iter.hasNext(); ) {
                    TrainerEntity trainer = iter.next();
                    LatLng trainerLocation = TrainerUtils.latLng(trainer);
                    float distance = distanceBetween(trainerLocation,currentLocation);

                    // Trainers more than 60000 m, i.e. 60 km, from the current location are
                    // dropped from the caller's list itself.
                    if (distance > 60000) {
                        iter.remove();
                        continue;

                    }
                }
                return trainers;
            case rating:
                // Compares rhs against lhs, so higher average ratings come first, e.g. 4.5 before
                // 3.0; the list is sorted in place.
                Collections.sort(trainers, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {

                        Float r = Float.valueOf(((TrainerEntity) rhs).getAverageRating());
                        Float l = Float.valueOf(((TrainerEntity) lhs).getAverageRating());

                        return r.compareTo(l);
                    }
                });
                return trainers;
            case star:
                List<TrainerEntity> starList = new ArrayList<>();
                for (TrainerEntity trainer : trainers) {
                    // Only trainers whose star flag gives true are kept, in a new list; the input
                    // is untouched.
                    boolean isStar = Boolean.valueOf(trainer.getIs_star());

                    if (isStar) {
                        starList.add(trainer);
                    }
                }
                return starList;
            case enterprises:
                List<TrainerEntity> enterprisesList = new ArrayList<>();

                for (TrainerEntity trainer : trainers) {
                    String accountType = trainer.getAccount_type();

                    // Keeps trainers whose account type equals the enterprises name exactly, in a
                    // new list; the input is untouched.
                    if (accountType.equals(TraineeEntity.AccountType.enterprises.name())) {
                        enterprisesList.add(trainer);

                    }
                }
                return enterprisesList;


        }
        // Reached only for a type with no case above, which yields null.
        return null;
    }


    public static TrainerEntity findTrainerFromId(List<TrainerEntity> trainers, String id) {

        // Returns the first trainer whose id equals the given one, or null if none matches; a
        // trainer with a null id is just skipped.
        TrainerEntity result = null;

        for (TrainerEntity t : trainers) {

            String tID = t.get_id();
            if (id.equals(tID)) {

                result = t;
                break;
            }
        }
        return result;

    }

    public static List<TrainerEntity> filterTrainerLevel(List<TrainerEntity> trainers, TrainerEntity.LevelType type) {
        List<TrainerEntity> filteredTrainers = new ArrayList<>();
        for (TrainerEntity trainer : trainers) {
            String levelType = trainer.getLevel_type();
            // Matches the level text against the enum name exactly, so case must agree; a new list
            // is returned in input order.
            if (levelType.equals(type.name())) {
                filteredTrainers.add(trainer);
            }
        }
        return filteredTrainers;
    }
}
