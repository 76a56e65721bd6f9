package com.obvera.stand.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

/**
 * Stands in for the report side of the app's HTTP API server (with ApiServer): turns one night's
 * pillow samples into report data, and answers the day, week and month report calls from a
 * member's stored nights. "No data" is -1 (or "-1", "" where the app reads strings), times of day
 * are "HH:mm" in the local zone, dates yyyy-MM-dd; a night runs 18:00 to 18:00 and carries the
 * date it starts on.
 */
final class Reports {

    // sample fields, as the app's upload file names them
    static final int B = 0, H = 1, GATE_O = 2, GATE_M = 3, PW = 4, SNORE = 5, COUNT = 6, TYPE = 7;
    // seconds one sample may stand for; a longer gap counts as out of bed
    private static final int MAX_GAP = 300;
    private static final int BIN = 600;
    // a head position held this long (seconds) after a move counts as turning over
    private static final int TURN_HOLD = 300;

    static final class Night {
        int mType, mGoToBed, mOnset, mWake, mFall, mSleep, mOnBed, mLeaves, mMoves, mTurns, mSnores, mScore;
        // minutes: deep, light, REM, awake, out of bed
        final int[] mStage = new int[5];
        // rem, deep, leave, fall_in_sleep, sleep_length (0-100)
        int[] mRadar;
        int mHrAvg, mHrTop, mHrBottom, mBrAvg, mBrTop, mBrBottom;
        final JSONArray mFragment = new JSONArray(), mBedLine = new JSONArray(), mHeart = new JSONArray(),
                mBreath = new JSONArray(), mSnore = new JSONArray(), mIntervention = new JSONArray(),
                mMove = new JSONArray(), mTurn = new JSONArray();

        int percent(int stage) {
            int all = mStage[0] + mStage[1] + mStage[2] + mStage[3];
            return all == 0 ? 0 : Math.round(mStage[stage] * 100f / all);
        }
    }

    /** The night date a sample time belongs to: the day its 18:00-to-18:00 window starts on. */
    static String nightOf(int ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts * 1000L);
        if (c.get(Calendar.HOUR_OF_DAY) < 18) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return date(c.getTime());
    }

    private static boolean onBed(int[] a) {
        return a[H] > 0 && a[B] > 0;
    }

    /**
     * One night from its samples (time in seconds to fields). On bed = heart and breath read.
     * Stages follow the heart rate averaged over five minutes either side: sleep starts where it
     * first falls to the night's mean; after that 15% above the mean is awake, 5% above REM, 5% below
     * deep, the rest light.
     */
    static Night analyse(TreeMap<Integer, int[]> samples) {
        List<Integer> ts = new ArrayList<>(samples.keySet());
        int first = -1, last = -1;
        long hrSum = 0, brSum = 0;
        int count = 0;
        for (int i = 0; i < ts.size(); i++) {
            int[] a = samples.get(ts.get(i));
            if (onBed(a)) {
                if (first < 0) {
                    first = i;
                }
                last = i;
                hrSum += a[H];
                brSum += a[B];
                count++;
            }
        }
        if (first < 0) {
            return null;
        }
        Night n = new Night();
        double mean = (double) hrSum / count;
        // heart rate averaged over the on-bed readings within five minutes of each one
        double[] hr = new double[ts.size()];
        for (int i = first, lo = first; i <= last; i++) {
            while (ts.get(lo) < ts.get(i) - MAX_GAP) {
                lo++;
            }
            int sum = 0, k = 0;
            for (int j = lo; j <= last && ts.get(j) <= ts.get(i) + MAX_GAP; j++) {
                int[] a = samples.get(ts.get(j));
                if (onBed(a)) {
                    sum += a[H];
                    k++;
                }
            }
            hr[i] = k == 0 ? 0 : (double) sum / k;
        }
        int onset = first;
        while (onset < last && !(onBed(samples.get(ts.get(onset))) && hr[onset] <= mean)) {
            onset++;
        }
        n.mHrAvg = (int) Math.round(mean);
        n.mBrAvg = (int) Math.round((double) brSum / count);
        n.mHrTop = n.mBrTop = 0;
        n.mHrBottom = n.mBrBottom = Integer.MAX_VALUE;
        List<int[]> seg = new ArrayList<>();
        TreeMap<Integer, int[]> bins = new TreeMap<>();
        int prevPw = -1, prevSnore = 0, movedAt = -1;
        for (int i = first; i <= last; i++) {
            int t = ts.get(i);
            int[] a = samples.get(t);
            n.mType = a[TYPE];
            int end = i < last ? ts.get(i + 1) : t + 60;
            int status;
            if (!onBed(a)) {
                status = 4;
            } else if (i < onset || hr[i] >= mean * 1.15) {
                status = 3;
            } else if (hr[i] >= mean * 1.05) {
                status = 2;
            } else if (hr[i] <= mean * 0.95) {
                status = 0;
            } else {
                status = 1;
            }
            add(seg, t, Math.min(end, t + MAX_GAP), status);
            if (end > t + MAX_GAP) {
                add(seg, t + MAX_GAP, end, 4);
            }
            if (!onBed(a)) {
                continue;
            }
            n.mHrTop = Math.max(n.mHrTop, a[H]);
            n.mHrBottom = Math.min(n.mHrBottom, a[H]);
            n.mBrTop = Math.max(n.mBrTop, a[B]);
            n.mBrBottom = Math.min(n.mBrBottom, a[B]);
            int[] bin = bins.computeIfAbsent(t - t % BIN, k -> new int[6]);
            bin[0] += a[H];
            bin[1] += a[B];
            bin[2]++;
            int snores = a[COUNT] > 0 ? a[COUNT] : a[SNORE];
            bin[3] += snores;
            n.mSnores += snores;
            // the pillow answers each snore episode it detects
            if (a[SNORE] == 1 && prevSnore == 0) {
                JSONObject o = new JSONObject(true);
                o.put("time", hm(t));
                n.mIntervention.add(o);
            }
            prevSnore = a[SNORE];
            if (prevPw >= 0 && a[PW] != prevPw) {
                n.mMoves++;
                bin[4]++;
                turn(n, bins, movedAt, t);
                movedAt = t;
            }
            prevPw = a[PW];
        }
        turn(n, bins, movedAt, ts.get(last));
        int[] secs = new int[5];
        int bedStart = -1;
        n.mOnset = ts.get(onset);
        n.mWake = n.mOnset;
        for (int k = 0; k < seg.size(); k++) {
            int[] s = seg.get(k);
            secs[s[2]] += s[1] - s[0];
            n.mFragment.add(ses(s[0], s[1], s[2]));
            if (s[2] <= 2) {
                n.mWake = s[1];
            }
            if (s[2] == 4) {
                n.mLeaves++;
            } else if (bedStart < 0) {
                bedStart = s[0];
            }
            if (bedStart >= 0 && (s[2] == 4 || k == seg.size() - 1)) {
                JSONObject o = new JSONObject(true);
                o.put("start", hm(bedStart));
                o.put("end", hm(s[2] == 4 ? s[0] : s[1]));
                n.mBedLine.add(o);
                bedStart = -1;
            }
        }
        for (int k = 0; k < 5; k++) {
            n.mStage[k] = Math.round(secs[k] / 60f);
        }
        for (Map.Entry<Integer, int[]> e : bins.entrySet()) {
            int[] v = e.getValue();
            n.mHeart.add(tv(e.getKey(), Math.round((float) v[0] / v[2])));
            n.mBreath.add(tv(e.getKey(), Math.round((float) v[1] / v[2])));
            n.mSnore.add(tv(e.getKey(), v[3]));
            n.mMove.add(tv(e.getKey(), v[4]));
            n.mTurn.add(tv(e.getKey(), v[5]));
        }
        n.mGoToBed = ts.get(first);
        n.mFall = (n.mOnset - n.mGoToBed) / 60;
        n.mSleep = n.mStage[0] + n.mStage[1] + n.mStage[2];
        n.mOnBed = n.mSleep + n.mStage[3];
        n.mRadar = new int[]{Math.min(100, n.percent(2) * 5), Math.min(100, n.percent(0) * 5),
                Math.max(0, 100 - n.mLeaves * 20), n.mFall <= 15 ? 100 : Math.max(0, 100 - (n.mFall - 15) * 2),
                Math.min(100, n.mSleep * 100 / 480)};
        n.mScore = Math.round(0.2f * n.mRadar[0] + 0.2f * n.mRadar[1] + 0.15f * n.mRadar[2]
                + 0.15f * n.mRadar[3] + 0.3f * n.mRadar[4]);
        return n;
    }

    /** The move at movedAt was a turn when the new position held until until. */
    private static void turn(Night n, TreeMap<Integer, int[]> bins, int movedAt, int until) {
        if (movedAt >= 0 && until - movedAt >= TURN_HOLD) {
            n.mTurns++;
            bins.get(movedAt - movedAt % BIN)[5]++;
        }
    }

    private static void add(List<int[]> seg, int start, int end, int status) {
        int[] l = seg.isEmpty() ? null : seg.get(seg.size() - 1);
        if (l != null && l[2] == status && l[1] == start) {
            l[1] = end;
        } else {
            seg.add(new int[]{start, end, status});
        }
    }

    // ---- day ----

    static JSONObject day(String what, TreeMap<String, Night> nights, String day, String language, int defeat) {
        Night n = nights.get(day);
        Map.Entry<String, Night> pe = nights.lowerEntry(day);
        Night p = pe == null ? null : pe.getValue();
        JSONObject d = new JSONObject(true);
        switch (what) {
            case "summary":
                d.put("score", n == null ? -1 : n.mScore);
                d.put("defeat_percent", n == null ? -1 : defeat);
                d.put("sleep_time", n == null ? "" : hm(n.mOnset));
                d.put("sleep_time_end", n == null ? "" : hm(n.mWake));
                d.put("sleep_time_tend", tend(n, p, x -> clock(x.mOnset)));
                d.put("sleep_duration_minute", n == null ? -1 : n.mSleep);
                d.put("sleep_duration_tend", tend(n, p, x -> x.mSleep));
                d.put("fall_sleep_minute", n == null ? -1 : n.mFall);
                d.put("fall_sleep_tend", tend(n, p, x -> x.mFall));
                d.put("on_bed_duration_minute", n == null ? -1 : n.mOnBed);
                d.put("on_bed_duration_tend", tend(n, p, x -> x.mOnBed));
                d.put("all_body_move", n == null ? -1 : n.mMoves);
                d.put("all_body_revolve", n == null ? -1 : n.mTurns);
                // recommended: eight hours of sleep before the wake time
                int bed = n == null ? 0 : n.mWake - 8 * 3600 - n.mFall * 60;
                d.put("go_to_bed_time", n == null ? "" : hm(bed));
                int late = n == null ? 0 : clock(n.mGoToBed) - clock(bed);
                d.put("go_to_bed_time_tend", n == null ? "" : late > 15 ? "up" : late < -15 ? "down" : "-");
                d.put("wake_up_time", n == null ? "" : hm(n.mWake));
                JSONObject c = new JSONObject(true);
                c.put("deep", n == null ? "-1" : String.valueOf(deepLevel(n)));
                c.put("rem", n == null ? "-1" : String.valueOf(remLevel(n)));
                c.put("asleep", n == null ? "-1" : String.valueOf(fallLevel(n)));
                c.put("sleep_len", n == null ? "-1" : String.valueOf(lenLevel(n)));
                d.put("comment", c);
                return d;
            case "get-radar-map":
                String[] keys = {"rem", "deep", "leave", "fall_in_sleep", "sleep_length"};
                for (int i = 0; i < keys.length; i++) {
                    d.put(keys[i], n == null ? -1 : n.mRadar[i]);
                }
                return d;
            case "sleep-cycle":
                d.put("duration_chart", fragments(n));
                String[] stages = {"deep", "light", "rem", "awake"};
                for (int i = 0; i < stages.length; i++) {
                    JSONObject s = new JSONObject(true);
                    s.put("duration_minute", n == null ? -1 : n.mStage[i]);
                    s.put("percent", n == null ? 0 : n.percent(i));
                    d.put(stages[i], s);
                }
                return d;
            case "body-sign-heartrate":
            case "body-sign-breathrate":
                boolean heart = what.endsWith("heartrate");
                String pre = heart ? "heartbeat_" : "breathrate_";
                d.put(pre + "avg", n == null ? -1 : heart ? n.mHrAvg : n.mBrAvg);
                d.put(pre + "top", n == null ? -1 : heart ? n.mHrTop : n.mBrTop);
                d.put(pre + "bottom", n == null ? -1 : heart ? n.mHrBottom : n.mBrBottom);
                d.put("tend", tend(n, p, heart ? x -> x.mHrAvg : x -> x.mBrAvg));
                d.put("rank", n == null ? "" : RANK[heart ? heartRank(n) : breathRank(n)]);
                d.put("sleep_data", fragments(n));
                d.put("fragment", n == null ? new JSONArray() : heart ? n.mHeart : n.mBreath);
                return d;
            case "get-snore-cycle":
                d.put("snore_num", n == null ? -1 : n.mSnores);
                d.put("intervention_num", n == null ? -1 : n.mIntervention.size());
                d.put("sleep_data", fragments(n));
                d.put("fragment", n == null ? new JSONArray() : n.mSnore);
                d.put("intervention", n == null ? new JSONArray() : n.mIntervention);
                return d;
            case "body-sign-body-move":
                d.put("body_move", n == null ? -1 : n.mMoves);
                d.put("body_move_tend", tend(n, p, x -> x.mMoves));
                d.put("body_revolve", n == null ? -1 : n.mTurns);
                d.put("body_revolve_tend", tend(n, p, x -> x.mTurns));
                // more than four turns an hour of sleep is restless
                d.put("body_revolve_rank", n == null ? "" : n.mTurns * 60 > n.mSleep * 4 ? "much" : "normal");
                d.put("sleep_data", fragments(n));
                d.put("fragment_move", n == null ? new JSONArray() : n.mMove);
                d.put("fragment_revolve", n == null ? new JSONArray() : n.mTurn);
                return d;
            case "get-chunyu-text-by-report":
                return advice(n, "chinese".equals(language));
        }
        return null;
    }

    private static JSONObject fragments(Night n) {
        JSONObject f = new JSONObject(true);
        f.put("fragment", n == null ? new JSONArray() : n.mFragment);
        return f;
    }

    private static String tend(Night n, Night p, ToIntFunction<Night> f) {
        if (n == null || p == null) {
            return "";
        }
        int c = Integer.compare(f.applyAsInt(n), f.applyAsInt(p));
        return c > 0 ? "up" : c < 0 ? "down" : "-";
    }

    // levels: 0 good, 1 fair, 2 poor
    private static int lenLevel(Night n) {
        return n.mSleep >= 420 && n.mSleep <= 600 ? 0 : n.mSleep >= 360 ? 1 : 2;
    }

    private static int fallLevel(Night n) {
        return n.mFall <= 20 ? 0 : n.mFall <= 40 ? 1 : 2;
    }

    private static int deepLevel(Night n) {
        return n.percent(0) >= 20 ? 0 : n.percent(0) >= 10 ? 1 : 2;
    }

    private static int remLevel(Night n) {
        return n.percent(2) >= 20 ? 0 : n.percent(2) >= 10 ? 1 : 2;
    }

    private static final String[] RANK = {"low", "normal", "high"};

    private static int heartRank(Night n) {
        return n.mHrAvg < 50 ? 0 : n.mHrAvg > 100 ? 2 : 1;
    }

    private static int breathRank(Night n) {
        return n.mBrAvg < 12 ? 0 : n.mBrAvg > 20 ? 2 : 1;
    }

    // value sentence, then the advice for a good, fair and poor level
    private static final String[] EN = {
            "You slept %d h %d min. ", "That is within the seven to nine hours adults need; keep to your schedule.",
            "Aim for seven to nine hours by going to bed at a steady time.",
            "Your night was far from the seven to nine hours adults need; plan an earlier, regular bedtime.",
            "It took you %d min to fall asleep. ", "That is a healthy time.",
            "Half an hour without screens before bed may help you settle.",
            "Avoid caffeine after noon and keep the bedroom dark, quiet and cool.",
            "Deep sleep was %d%% of the night. ", "Your body had a good share of restoring sleep.",
            "Exercise during the day can deepen your sleep.",
            "Little deep sleep: exercise earlier in the day and avoid alcohol and late meals.",
            "REM sleep was %d%% of the night. ", "Dream sleep was in the usual range.",
            "A full night at a steady time lets you complete the later, dream-rich cycles.",
            "Little REM sleep: stress and short nights cut it, so give yourself a full night.",
            "Light sleep was %d%% of the night.", "Average heart rate %d bpm, %s.",
            "Average breathing rate %d per minute, %s.", "%d body movements.", "Sleep score %d.",
            "%d snores, %d interventions.", "low", "normal", "high"};
    private static final String[] ZH = {
            "您睡了%d小时%d分钟。", "处于成人所需的七到九小时之内，请保持规律作息。",
            "建议固定就寝时间，睡足七到九小时。",
            "与成人所需的七到九小时相差较多，请提早并固定就寝时间。",
            "您用了%d分钟入睡。", "入睡时间很健康。",
            "睡前半小时远离电子屏幕有助于放松入睡。",
            "午后避免咖啡因，保持卧室黑暗、安静、凉爽。",
            "深睡占整晚的%d%%。", "身体得到了充分的恢复。",
            "白天适量运动可以加深睡眠。",
            "深睡偏少：请在白天较早时运动，避免饮酒和夜宵。",
            "快速眼动睡眠占整晚的%d%%。", "做梦睡眠处于正常范围。",
            "固定时间睡足一整晚，才能完成后段的睡眠周期。",
            "快速眼动睡眠偏少：压力和睡眠不足都会减少它，请保证整晚睡眠。",
            "浅睡占整晚的%d%%。", "平均心率每分钟%d次，%s。",
            "平均呼吸率每分钟%d次，%s。", "体动%d次。", "睡眠评分%d分。",
            "打鼾%d次，干预%d次。", "偏低", "正常", "偏高"};

    /** The advice texts for a night, derived from its values; all "" when there is no night. */
    private static JSONObject advice(Night n, boolean zh) {
        JSONObject d = new JSONObject(true);
        String[] t = zh ? ZH : EN;
        boolean no = n == null;
        d.put("asleep", no ? "" : String.format(t[4], n.mFall) + t[5 + fallLevel(n)]);
        d.put("body_move", no ? "" : String.format(t[19], n.mMoves));
        d.put("breath_avg", no ? "" : String.format(t[18], n.mBrAvg, t[22 + breathRank(n)]));
        d.put("deep", no ? "" : String.format(t[8], n.percent(0)) + t[9 + deepLevel(n)]);
        d.put("heart_avg", no ? "" : String.format(t[17], n.mHrAvg, t[22 + heartRank(n)]));
        d.put("light", no ? "" : String.format(t[16], n.percent(1)));
        d.put("rem", no ? "" : String.format(t[12], n.percent(2)) + t[13 + remLevel(n)]);
        d.put("score", no ? "" : String.format(t[20], n.mScore));
        d.put("sleep_len", no ? "" : String.format(t[0], n.mSleep / 60, n.mSleep % 60) + t[1 + lenLevel(n)]);
        d.put("snore_intervention", no ? "" : String.format(t[21], n.mSnores, n.mIntervention.size()));
        return d;
    }

    // ---- week (days from..to) and month (all days of yyyy-MM) ----

    static JSONObject range(String what, TreeMap<String, Night> nights, List<String> days, boolean month) {
        JSONObject d = new JSONObject(true);
        JSONArray chart = new JSONArray();
        int sum = 0, count = 0, bestScore = -1;
        int[] part = new int[4];
        String best = "";
        for (String day : days) {
            Night n = nights.get(day);
            JSONObject o = new JSONObject(true);
            o.put("date", day);
            int week = dayWeek(day);
            if (!month || !what.equals("summary")) {
                o.put("day_week", week);
            }
            int value = -1;
            switch (what) {
                case "summary":
                    value = n == null ? -1 : n.mScore;
                    o.put("score", value);
                    if (value > bestScore) {
                        bestScore = value;
                        best = day;
                    }
                    if (value >= 0) {
                        part[week <= 5 ? 0 : 2] += value;
                        part[week <= 5 ? 1 : 3]++;
                    }
                    break;
                case "sleep-duration":
                    value = n == null ? -1 : n.mSleep;
                    o.put("line", n == null ? new JSONArray() : n.mBedLine);
                    break;
                case "sleep-cycle":
                    value = n == null ? -1 : n.mStage[0];
                    JSONObject l = new JSONObject(true);
                    String[] keys = {"deep", "light", "rem", "awake"};
                    for (int i = 0; i < 4; i++) {
                        l.put(keys[i] + "_duration_minute", n == null ? "" : String.valueOf(n.mStage[i]));
                    }
                    o.put("line", l);
                    break;
                case "get-snore-cycle":
                    value = n == null ? -1 : n.mSnores;
                    o.put("snore_num", value);
                    o.put("intervention_num", n == null ? -1 : n.mIntervention.size());
                    if (n != null) {
                        part[0] += n.mIntervention.size();
                    }
                    break;
                case "body-move":
                    value = n == null ? -1 : n.mMoves;
                    o.put("move_times", value);
                    o.put("revolve_times", n == null ? -1 : n.mTurns);
                    if (n != null) {
                        part[0] += n.mTurns;
                    }
                    break;
                case "heartrate":
                case "breathrate":
                    boolean heart = what.equals("heartrate");
                    value = n == null ? -1 : heart ? n.mHrAvg : n.mBrAvg;
                    if (n != null) {
                        JSONObject mm = new JSONObject(true);
                        mm.put("min", heart ? n.mHrBottom : n.mBrBottom);
                        mm.put("max", heart ? n.mHrTop : n.mBrTop);
                        o.put("line", mm);
                    }
                    break;
                default:
                    return null;
            }
            if (value >= 0) {
                sum += value;
                count++;
            }
            chart.add(o);
        }
        int avg = count == 0 ? -1 : Math.round((float) sum / count);
        switch (what) {
            case "summary":
                d.put("best_date", best);
                if (!month) {
                    d.put("best_day_week", best.isEmpty() ? 0 : dayWeek(best));
                }
                d.put("score_avg", avg);
                d.put("score_weekday", part[1] == 0 ? -1 : Math.round((float) part[0] / part[1]));
                d.put("score_weekend", part[3] == 0 ? -1 : Math.round((float) part[2] / part[3]));
                break;
            case "sleep-duration":
                d.put("sleep_duration_avg_minute", String.valueOf(avg));
                break;
            case "sleep-cycle":
                d.put("sleep_deep_duration_avg_minute", String.valueOf(avg));
                break;
            case "get-snore-cycle":
                d.put("snore_num_avg", avg);
                d.put("intervention_num_avg", count == 0 ? -1 : Math.round((float) part[0] / count));
                break;
            case "body-move":
                d.put("body_move_avg", avg);
                d.put("body_revolve_avg", count == 0 ? -1 : Math.round((float) part[0] / count));
                break;
            default:
                d.put(what.replace("rate", "rate_avg"), avg);
        }
        d.put("chart_data", chart);
        return d;
    }

    /** A member's score row for these days: one night's values, or the averages over several. */
    static JSONObject score(TreeMap<String, Night> nights, List<String> days) {
        int score = 0, sleep = 0, moves = 0, turns = 0, count = 0;
        Night one = null;
        for (String day : days) {
            Night n = nights.get(day);
            if (n != null) {
                score += n.mScore;
                sleep += n.mSleep;
                moves += n.mMoves;
                turns += n.mTurns;
                count++;
                one = days.size() == 1 ? n : null;
            }
        }
        JSONObject o = new JSONObject(true);
        int avg = count == 0 ? -1 : Math.round((float) score / count);
        o.put("score", avg);
        o.put("sleep_time", one == null ? "" : hm(one.mOnset));
        o.put("sleep_time_end", one == null ? "" : hm(one.mWake));
        o.put("sleep_duration_minute", count == 0 ? -1 : Math.round((float) sleep / count));
        o.put("all_body_move", count == 0 ? -1 : Math.round((float) moves / count));
        o.put("all_body_revolve", count == 0 ? -1 : Math.round((float) turns / count));
        o.put("score_evaluation", avg < 0 ? "" : avg >= 85 ? "great" : avg >= 60 ? "good" : "not_good");
        o.put("is_sync", count > 0);
        return o;
    }

    static String plusDays(String day, int days) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
        c.add(Calendar.DAY_OF_MONTH, days);
        return date(c.getTime());
    }

    /** Days from..to inclusive (yyyy-MM-dd), or every day of a month given as yyyy-MM. */
    static List<String> days(String from, String to) throws Exception {
        boolean month = to == null;
        SimpleDateFormat f = new SimpleDateFormat(month ? "yyyy-MM" : "yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(f.parse(from));
        Date end = month ? null : f.parse(to);
        int m = c.get(Calendar.MONTH);
        List<String> days = new ArrayList<>();
        while (month ? c.get(Calendar.MONTH) == m : !c.getTime().after(end)) {
            days.add(date(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    // ---- formats ----

    static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    static String hm(int ts) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ts * 1000L));
    }

    /** Minutes after 18:00 local time. */
    private static int clock(int ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts * 1000L);
        return (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 6 * 60) % 1440;
    }

    /** 1 Monday .. 7 Sunday. */
    private static int dayWeek(String day) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
        } catch (Exception e) {
            return 0;
        }
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static JSONObject ses(int start, int end, int status) {
        JSONObject o = new JSONObject(true);
        o.put("start", hm(start));
        o.put("end", hm(end));
        o.put("status", status);
        return o;
    }

    private static JSONObject tv(int time, int value) {
        JSONObject o = new JSONObject(true);
        o.put("time", hm(time));
        o.put("value", value);
        return o;
    }
}
