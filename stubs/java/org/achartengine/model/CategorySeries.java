// Stand-in for AChartEngine's CategorySeries: the titled list of (category, value) slices of a pie.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Slices stay in the order added; unlike AChartEngine's class, this stub has no set, remove or
 * clear.
 */
public class CategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
