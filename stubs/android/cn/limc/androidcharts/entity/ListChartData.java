// Stand-in for the Android-Charts library, which no registry serves: a chart's entries, in
// drawing order.
package cn.limc.androidcharts.entity;

import java.util.List;

public class ListChartData<T> {

    private final List<T> datas;

    public ListChartData(List<T> datas) {
        this.datas = datas;
    }

    public int size() {
        return datas == null ? 0 : datas.size();
    }

    public T get(int index) {
        return datas.get(index);
    }
}
