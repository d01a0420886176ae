/*
 * Builds a Google Fit history request for daily step totals and turns its result into the same
 * date and count map shape that JDSStepDataManager stores. dataReadRequest aggregates step deltas
 * from the estimated_steps derived source into one-day buckets over the given range.
 * dataReadResult2Steps then walks the returned buckets and sums each bucket's step values into a
 * single map keyed by that bucket's start date.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSStepFitAPIUtil {

    //----------------------------------------------------------------------------------------------
    // In the method body, create a DataReadRequest to query step count data.
    //----------------------------------------------------------------------------------------------
    public static DataReadRequest dataReadRequest(final Calendar start, final Calendar end) {
        long startTime = start.getTimeInMillis();
        long endTime = end.getTimeInMillis();

        // DateFormat.format accepts the millisecond longs as Numbers; this formatting is used only
        // for the log line.
        java.text.DateFormat dateFormat = DateFormat.getDateInstance();
        LogManager.i(String.format("start[%s] end[%s]",
                dateFormat.format(startTime), dateFormat.format(endTime)));

        // Reads the derived estimated_steps stream published by the com.google.android.gms
        // package, not a raw sensor stream, and aggregates it as AGGREGATE_STEP_COUNT_DELTA.
        DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build();

        DataReadRequest dataRequest = new DataReadRequest.Builder()
                .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        return dataRequest;
    }

    public static List<HashMap<String, String>> dataReadResult2Steps(final DataReadResult dataReadResult) {

        // Never returns null: a null result or an empty bucket list gives an empty list.
        List<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();

        if(dataReadResult == null) {
            LogManager.e("dataReadResult is null.");
            return steps;
        }

        List<Bucket> buckets = dataReadResult.getBuckets();
        if(CommonUtil.isListEmpty(buckets) == true) {
            LogManager.e("buckets is empty.");
            return steps;
        }

        LogManager.i("bucket size[" + buckets.size() + "]");
        for(Bucket bucket : buckets) {
            if(bucket == null) continue;

            long bucketStartTimeMillis = bucket.getStartTime(TimeUnit.MILLISECONDS);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(bucketStartTimeMillis);
            // Formatted with CalendarUtil.stringNoLocalize, the same formatter JDSStepDataManager
            // uses, so these entries can be matched against the stored window by date string.
            String date = CalendarUtil.stringNoLocalize(calendar);

            List<DataSet> dataSets = bucket.getDataSets();
            // A bucket with no data sets is skipped, so that day is missing from the list rather
            // than present with count 0.
            if(CommonUtil.isListEmpty(dataSets) == true) {
                LogManager.e("dataSets is empty.");
                continue;
            }

            // Sums FIELD_STEPS over every data point of every data set in the bucket; for example,
            // points of 1200 and 300 give "1500".
            int count = 0;
            for (DataSet dataSet : dataSets) {
                for (DataPoint dataPoint: dataSet.getDataPoints()) {
                    count += dataPoint.getValue(Field.FIELD_STEPS).asInt();
                }
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put(JDSStepDataManager.KEY_DATE, date);
            map.put(JDSStepDataManager.KEY_COUNT, String.valueOf(count));
            LogManager.d(String.format("DATE[%s] COUNT[%s]",
                    map.get(JDSStepDataManager.KEY_DATE), map.get(JDSStepDataManager.KEY_COUNT)));
            steps.add(map);
        }

        return steps;
    }
}
