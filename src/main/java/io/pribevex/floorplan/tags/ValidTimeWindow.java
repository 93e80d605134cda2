package io.pribevex.floorplan.tags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A TZ aware directions representation of a valid time range */
public class ValidTimeWindow {
    /**
     * SimpleDateFormat is not thread-safe, so each use works on a clone of this shared instance.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmm");

    /**
     * The only constructor overwrites this, so the default never applies.
     */
    private TimeZone timeZone_ = TimeZone.getTimeZone("US/Central");
    private Date startTime_;
    private Date endTime_;

    /**Constructor.
     * @param timeZone TZ of the time range validation.
     * @param startTime Start of the well formed date through its inner fields.
     * @param endTime End of the  well formed date.
     */
    public ValidTimeWindow(TimeZone timeZone, Date startTime, Date endTime) {
        this.timeZone_ = timeZone;
        this.startTime_ = startTime;
        this.endTime_ = endTime;
    }

    /** Checks whether the current time of day falls in [start, end). */
    public boolean withinTimeWindow() {
        boolean inWindow = false;
        Date nowAtLocation = new Date();
        // The clone keeps setting the zone here from touching the shared format.
        SimpleDateFormat format = (SimpleDateFormat) TIME_FORMAT.clone();
        // With a null zone, the clone keeps the default zone.
        if (timeZone_ != null) {
            format.setTimeZone(timeZone_);
        }
        String nowStr = format.format(nowAtLocation);
        try {
            // Formatting and then parsing drops the date. What remains is the time of day on 1
            // January 1970, which is comparable with start and end parsed the same way.
            nowAtLocation = format.parse(nowStr);
            // Start is inclusive and end is exclusive. If start is after end, as in 2200 to 0600,
            // no time matches.
            if ((nowAtLocation.equals(startTime_)|| nowAtLocation.after(startTime_)) && nowAtLocation.before(endTime_)){
                inWindow = true;
            }
        } catch (ParseException e) {
            // A parse failure reports the time as outside the window.
            e.printStackTrace();
        }
        return inWindow;
    }

    /**
     * Build a ValidTimeWindow from a String tuple and associated a TZ.
     * @param start Start time in HHmm format
     * @param end End time in HHmm format
     * @param tz TZ to apply
     * @return The associated ValidTimeWindow, or null if a time can't be parsed
     */
    public static ValidTimeWindow from(String start, String end, TimeZone tz) {
        ValidTimeWindow window = null;
        try {
            // Both times are parsed in tz, so "0930" becomes 09:30 on 1 January 1970 in that zone.
            SimpleDateFormat format = (SimpleDateFormat) TIME_FORMAT.clone();
            format.setTimeZone(tz);
            Date startTime = format.parse(start);
            Date endTime = format.parse(end);
            window = new ValidTimeWindow(tz, startTime, endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return window;
    }

    @Override
    public String toString() {
        return startTime_ + ":" + endTime_ + ":" + timeZone_;
    }

}
