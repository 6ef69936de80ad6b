/*
 * A serializable bean returned by getTaskCenter. It holds the sign-in state, the point total and
 * two task lists, and each nested class has its own getters and setters. Both lists start empty,
 * so a new instance has no null list until a setter passes one.
 */
package com.jallenia.base.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** The task centre: sign-in streak, points, the daily tasks and the newbie tasks. */
public class TaskCenterData implements Serializable {
    /**
     * todaySigned and doubleSigned start at 0, which reads as not signed in and not doubled until
     * they are set to 1.
     */
    private int continuityDays;
    /** 1 once today's sign-in reward was doubled. */
    private int doubleSigned;
    /** 1 once the user signed in today. */
    private int todaySigned;
    private int point;
    /**
     * The setters keep the list they are given rather than copying it, so later changes to that
     * list show here.
     */
    private ArrayList<PointDailyTask> pointDailyTaskList = new ArrayList<>();
    private ArrayList<NewbieTask> newbieTaskList = new ArrayList<>();

    public int getContinuityDays() { return continuityDays; }
    public void setContinuityDays(int continuityDays) { this.continuityDays = continuityDays; }
    public int getDoubleSigned() { return doubleSigned; }
    public void setDoubleSigned(int doubleSigned) { this.doubleSigned = doubleSigned; }
    public int getTodaySigned() { return todaySigned; }
    public void setTodaySigned(int todaySigned) { this.todaySigned = todaySigned; }
    public int getPoint() { return point; }
    public void setPoint(int point) { this.point = point; }
    public ArrayList<PointDailyTask> getPointDailyTaskList() { return pointDailyTaskList; }
    public void setPointDailyTaskList(ArrayList<PointDailyTask> list) { this.pointDailyTaskList = list; }
    public ArrayList<NewbieTask> getNewbieTaskList() { return newbieTaskList; }
    public void setNewbieTaskList(ArrayList<NewbieTask> list) { this.newbieTaskList = list; }

    /**
     * A daily task. type 1: watch a video; 2: welfare page; 4: weather change; 5: life index;
     * 6: almanac. It pays [point] each time, up to [total] times a day.
     */
    public static class PointDailyTask implements Serializable {
        private int type;
        /**
         * name starts as null here, unlike the empty-text defaults of LifeInfoBean.
         */
        private String name;
        private int point;
        /**
         * completeNumber counts today's completions against total. For example, 2 of 3 leaves one
         * more paid completion today.
         */
        private int completeNumber;
        private int total;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getPoint() { return point; }
        public void setPoint(int point) { this.point = point; }
        public int getCompleteNumber() { return completeNumber; }
        public void setCompleteNumber(int completeNumber) { this.completeNumber = completeNumber; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
    }

    /** A one-off task. type 1: bind the phone; 2: bind WeChat. isComplete: 0 open, 1 claimable, -1 claimed. */
    public static class NewbieTask implements Serializable {
        private int type;
        private String name;
        private int point;
        /**
         * isComplete defaults to 0, so a task whose status was never filled reads as open, not
         * claimable.
         */
        private int isComplete;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getPoint() { return point; }
        public void setPoint(int point) { this.point = point; }
        public int getIsComplete() { return isComplete; }
        public void setIsComplete(int isComplete) { this.isComplete = isComplete; }
    }
}
