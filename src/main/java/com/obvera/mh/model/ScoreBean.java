package com.obvera.mh.model;

/**
 * One day's score in the week chart: the same cell as DayScoreBean.
 */
public class ScoreBean extends DayScoreBean {
}
