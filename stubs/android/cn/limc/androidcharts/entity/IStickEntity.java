// Stand-in for the Android-Charts library, which no registry serves: one stick of a stick
// chart, spanning low to high at a date.
package cn.limc.androidcharts.entity;

public interface IStickEntity {

    double getHigh();

    double getLow();

    long getDate();
}
