package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The indicator formulas the K-line's charts draw (prices x10000, as the records hold them). */
public class IndicatorChartTest {

    /** records of bars: [0] volume, [1] date, [2] close, [3] high, [4] low, [5] open */
    private static StockData bars(long[][] closeHighLowVolume) {
        StockData sd = new StockData();
        sd.records = new long[closeHighLowVolume.length][6];
        for (int i = 0; i < closeHighLowVolume.length; i++) {
            long[] b = closeHighLowVolume[i];
            // The input is {close, high, low, volume}, and the open is set equal to the close.
            sd.records[i] = new long[] {b[3], 20261001 + i, b[0], b[1], b[2], b[0]};
        }
        return sd;
    }

    private static long[][] chart(int type, StockData sd) {
        IndicatorChart c = new IndicatorChart(null, new int[] {0, 0, 100, 100});
        c.setType(type);
        c.setCount(sd.getRecordCount());
        c.loadData(sd);
        return c.getData();
    }

    @Test
    public void movingAveragesOfClosesAndVolumes() {
        long[][] b = new long[10][];
        for (int i = 0; i < 10; i++) {
            b[i] = new long[] {100000 + 10000 * i, 0, 0, 1000 * (i + 1)};
        }
        // Closes run 10..19 (x10000). Row 0 is the 5-bar average, so (10+11+12+13+14)/5 = 12 gives
        // 120000. Integer.MAX_VALUE marks a bar with too few bars before it.
        long[][] ma = chart(13, bars(b));
        assertEquals(Integer.MAX_VALUE, ma[0][3]);
        assertEquals(120000, ma[0][4]);
        // Row 1 is the 10-bar average: the mean of 10..19 is 14.5, giving 145000.
        assertEquals(145000, ma[1][9]);
        long[][] vol = chart(1, bars(b));
        // The volume averages work the same way: (1000+...+5000)/5 = 3000 and (1000+...+10000)/10
        // = 5500.
        assertEquals(3000, vol[0][4]);
        assertEquals(5500, vol[1][9]);
    }

    @Test
    public void macdIsTheDifferenceOfTwoEmasAndItsSignal() {
        long[][] m = chart(2, bars(new long[][] {{100000, 0, 0, 1}, {110000, 0, 0, 1}}));
        assertEquals(0, m[0][0]);
        assertEquals(798, m[0][1]);
        // 798 * 2 / 10 = 159.6, truncated to 159.
        assertEquals(159, m[1][1]);
        // 2 * (798 - 159) = 1278, computed from the two rows already rounded.
        assertEquals(1278, m[2][1]);
    }

    @Test
    public void kdjStartsFromTheFirstBarsPosition() {
        long[][] k = chart(3, bars(new long[][] {{110000, 120000, 100000, 1}}));
        // The close sits halfway between low and high, so RSV is 50. Starting from 0, K = 50/3
        // gives 1666, D = K/3 gives 555, and J = 3*1666 - 2*555 gives 3888.
        assertEquals(1666, k[0][0]);
        assertEquals(555, k[1][0]);
        assertEquals(3888, k[2][0]);
    }

    @Test
    public void rsiIsTheShareOfRisesOverSixBars() {
        long[] closes = {100000, 120000, 110000, 130000, 120000, 140000, 130000};
        long[][] b = new long[closes.length][];
        for (int i = 0; i < closes.length; i++) {
            b[i] = new long[] {closes[i], 0, 0, 1};
        }
        long[][] r = chart(5, bars(b));
        assertEquals(Integer.MAX_VALUE, r[0][5]);
        // The changes are +2 -1 +2 -1 +2 -1, so rises make up 6 of 9 points: 66.67%, or 6667. At
        // bar 5 only five changes exist, so there is no value yet.
        assertEquals(6667, r[0][6]);
    }

    @Test
    public void williamsRIsTheCloseBelowTheFourteenBarHigh() {
        long[][] b = new long[14][];
        for (int i = 0; i < 14; i++) {
            b[i] = new long[] {160000, 200000, 100000, 1};
        }
        b[13][0] = 150000;
        long[][] w = chart(7, bars(b));
        assertEquals(Integer.MAX_VALUE, w[0][12]);
        // (high 20 - close 15) / (20 - 10) = 50%, or 5000. Bar 12 has only 13 bars, so it has no
        // value.
        assertEquals(5000, w[0][13]);
    }

    /** The value range of a series whose every value is a new high starts at its first value (W&R of falling closes). */
    @Test
    public void rangeOfARisingSeriesReachesDownToItsFirstValue() {
        long[][] b = new long[16][];
        for (int i = 0; i < 16; i++) {
            b[i] = new long[] {190000 - 5000 * i, 200000, 100000, 1};
        }
        StockData sd = bars(b);
        IndicatorChart c = new IndicatorChart(null, new int[] {0, 0, 100, 100});
        c.setType(7);
        c.setCount(sd.getRecordCount());
        c.loadData(sd);
        c.computeRange(sd);
        long[] w = c.getData()[0];
        assertTrue(w[13] < w[14] && w[14] < w[15]);
        assertEquals(w[13], c.minValue);
        assertEquals(w[15], c.maxValue);
    }

    @Test
    public void vrComparesVolumesOfRisingAndFallingBars() {
        long[][] b = new long[27][];
        b[0] = new long[] {100000, 0, 0, 10000};
        for (int i = 1; i < 27; i++) {
            b[i] = i % 2 == 1 ? new long[] {110000, 0, 0, 30000} : new long[] {100000, 0, 0, 10000};
        }
        long[][] v = chart(10, bars(b));
        assertEquals(Integer.MAX_VALUE, v[0][25]);
        // Over 26 changes, the 13 rising bars total 390000 and the 13 falling bars total 130000.
        // The ratio is 3, shown as 30000. Bar 25 has only 25 changes.
        assertEquals(30000, v[0][26]);
    }
}
