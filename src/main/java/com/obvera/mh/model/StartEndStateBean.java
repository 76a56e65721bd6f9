package com.obvera.mh.model;

/**
 * One segment of the night: "HH:mm" start and end, and its state
 * (0 deep, 1 light, 2 REM, 3 awake, 4 out of bed, 5 heart stop).
 */
public class StartEndStateBean {
    public String start;
    public String end;
    public int status;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "StartEndStateBean{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", status=" + status +
                '}';
    }
}
