/*
 * Serializable snapshot of a treadmill run and its running totals. Most measurements are kept as
 * strings, while states, progress and ids are ints, so callers must parse the strings before doing
 * arithmetic.
 */
package com.dorlevo.model;

import java.io.Serializable;

public class RunningModel implements Serializable {

    /**
     * A fixed version id keeps stored instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String date;

    public double currentMaxSpeed;

    public int currentTrainingProgress;

    public int totalTrainingProgress;

    public int treadMillState;

    public int notice;

    public String starttime;

    public String maxTime;

    public String maxDistance;

    public int isCommiteCurrentRecords;

    public String distance;

    public String duration;

    public String calorie;

    public String maxIncline;

    public String heartRate;

    public String maxSpeed;

    public String averageSpeed;

    public String incline;

    public String trainingProgram;

    public int ID;

    public String inserTime;

    public String total_distance;

    public String total_duration;

    public String total_calorie;

    public int uID;

    public String historyMaxSpeed;

}
