// Stand-in for the Android-Charts library, which no registry serves: a stick drawn in its own
// colour.
package cn.limc.androidcharts.entity;

public class ColoredStickEntity implements IStickEntity {

    private final double high;
    private final double low;
    private final long date;
    private final int color;

    public ColoredStickEntity(double high, double low, long date, int color) {
        this.high = high;
        this.low = low;
        this.date = date;
        this.color = color;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }

    @Override
    public long getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }
}
