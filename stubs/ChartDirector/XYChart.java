/*
 * Lays out and draws the chart in one pass of drawChart. It first scans every data set of every
 * layer for the value range, with 0 included. It then picks a step of 1, 2, 5 or 10 times a power
 * of ten from the plot height and the y axis tick density. After that it paints the plot
 * background, the grid lines with their value labels, the x labels and the layers in the order
 * they were added. The plot edge and both axis lines come last, on top.
 */
package ChartDirector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ChartDirector's XYChart (a commercial chart renderer, not served): a plot area
 * with a value axis scaled to the data, horizontal grid lines, x labels, and bar and line layers.
 */
public class XYChart extends BaseChart
{
    private Axis xAxis = new Axis();
    private Axis yAxis = new Axis();
    private List layers = new ArrayList();
    private int px, py, pw, ph;
    private int plotBackground, plotEdge, gridColor;

    /**
     * raisedEffect is ignored here, unlike ChartDirector, which draws a raised 3D border of that
     * width around the chart.
     */
    public XYChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        super(width, height, bgColor, edgeColor);
        setPlotArea(50, 40, width - 100, height - 80, 0xffffff, -1, 0xc0c0c0, 0xc0c0c0);
    }

    public XYChart(int width, int height)
    {
        this(width, height, 0xffffff, Chart.Transparent, 0);
    }

    public Axis xAxis()
    {
        return xAxis;
    }

    public Axis yAxis()
    {
        return yAxis;
    }

    /**
     * altBgColor is ignored here, so the plot always has one background colour; ChartDirector
     * fills every other band between horizontal grid lines with it.
     */
    public void setPlotArea(int x, int y, int w, int h, int bgColor, int altBgColor, int edgeColor, int hGridColor)
    {
        px = x;
        py = y;
        pw = w;
        ph = h;
        plotBackground = bgColor;
        plotEdge = edgeColor;
        gridColor = hGridColor;
    }

    /**
     * Both arguments are ignored: the bars of a layer always stand side by side and flat.
     * ChartDirector uses dataCombineMethod to stack or overlay them as well, and depth to give
     * them a 3D look.
     */
    public BarLayer addBarLayer2(int dataCombineMethod, int depth)
    {
        BarLayer layer = new BarLayer();
        layers.add(layer);
        return layer;
    }

    public LineLayer addLineLayer2()
    {
        LineLayer layer = new LineLayer();
        layers.add(layer);
        return layer;
    }

    List legendEntries()
    {
        List entries = new ArrayList();
        for (int i = 0; i < layers.size(); i++)
        {
            List sets = ((Layer) layers.get(i)).dataSets;
            for (int j = 0; j < sets.size(); j++)
                if (((DataSet) sets.get(j)).name != null)
                    entries.add(sets.get(j));
        }
        return entries;
    }

    void drawChart(Graphics2D g)
    {
        // value range of all data sets, 0 included, widened to whole steps
        double min = 0, max = 0;
        int n = xAxis.labels.length;
        for (int i = 0; i < layers.size(); i++)
        {
            List sets = ((Layer) layers.get(i)).dataSets;
            for (int j = 0; j < sets.size(); j++)
            {
                double[] data = ((DataSet) sets.get(j)).data;
                n = Math.max(n, data.length);
                for (int k = 0; k < data.length; k++)
                {
                    min = Math.min(min, data[k]);
                    max = Math.max(max, data[k]);
                }
            }
        }
        if (max == min)
            max = min + 1;
        double raw = (max - min) / Math.max(1, ph / Math.max(1, yAxis.tickDensity));
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = (raw <= mag ? 1 : raw <= 2 * mag ? 2 : raw <= 5 * mag ? 5 : 10) * mag;
        double bottom = Math.floor(min / step) * step, top = Math.ceil(max / step) * step;

        if (color(plotBackground) != null)
        {
            g.setPaint(paint(plotBackground));
            g.fillRect(px, py, pw, ph);
        }
        // grid lines and value labels
        g.setFont(TextBox.font(yAxis.font == null ? font : yAxis.font, yAxis.size));
        FontMetrics fm = g.getFontMetrics();
        DecimalFormat format = new DecimalFormat("#.##");
        for (double v = bottom; v <= top + step / 2; v += step)
        {
            int y = yOf(v, bottom, top);
            if (color(gridColor) != null)
            {
                g.setColor(color(gridColor));
                g.drawLine(px, y, px + pw, y);
            }
            g.setColor(Color.BLACK);
            String s = format.format(v);
            g.drawString(s, px - 4 - fm.stringWidth(s), y + fm.getAscent() / 2);
        }
        if (yAxis.title != null)
        {
            AffineTransform old = g.getTransform();
            g.rotate(-Math.PI / 2, 12, py + ph / 2);
            g.drawString(yAxis.title, 12 - fm.stringWidth(yAxis.title) / 2, py + ph / 2 + fm.getAscent() / 2);
            g.setTransform(old);
        }
        // x labels, at the middle of their slot when the tick offset is 0.5
        double slot = pw / Math.max(1, n - 1 + 2 * xAxis.tickOffset);
        g.setFont(TextBox.font(xAxis.font == null ? font : xAxis.font, xAxis.size));
        fm = g.getFontMetrics();
        for (int i = 0; i < xAxis.labels.length; i++)
        {
            String s = xAxis.labels[i] == null ? "" : xAxis.labels[i];
            g.drawString(s, (int) xOf(i, slot) - fm.stringWidth(s) / 2, py + ph + 4 + fm.getAscent());
        }
        int zero = yOf(Math.max(bottom, 0), bottom, top);
        for (int i = 0; i < layers.size(); i++)
        {
            Layer layer = (Layer) layers.get(i);
            int sets = layer.dataSets.size();
            for (int j = 0; j < sets; j++)
            {
                DataSet set = (DataSet) layer.dataSets.get(j);
                int prevX = 0, prevY = 0;
                for (int k = 0; k < set.data.length; k++)
                {
                    int x = (int) xOf(k, slot), y = yOf(set.data[k], bottom, top);
                    if (layer instanceof BarLayer)
                    {
                        BarLayer bars = (BarLayer) layer;
                        double group = slot * (1 - bars.barGap), bar = group / sets;
                        int bx = (int) (x - group / 2 + j * bar), bw = Math.max(1, (int) (bar * (1 - bars.subBarGap)));
                        g.setColor(color(set.color));
                        g.fillRect(bx, Math.min(y, zero), bw, Math.abs(zero - y));
                        if (color(bars.border) != null)
                        {
                            g.setColor(color(bars.border));
                            g.drawRect(bx, Math.min(y, zero), bw, Math.abs(zero - y));
                        }
                        continue;
                    }
                    g.setColor(color(set.color));
                    g.setStroke(new BasicStroke(2));
                    if (k > 0)
                        g.drawLine(prevX, prevY, x, y);
                    if (set.symbolSize > 0)
                        g.fillRect(x - set.symbolSize / 2, y - set.symbolSize / 2, set.symbolSize, set.symbolSize);
                    g.setStroke(new BasicStroke(1));
                    prevX = x;
                    prevY = y;
                }
            }
        }
        if (color(plotEdge) != null)
        {
            g.setColor(color(plotEdge));
            g.drawRect(px, py, pw, ph);
        }
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(xAxis.width));
        g.drawLine(px, py + ph, px + pw, py + ph);
        g.setStroke(new BasicStroke(yAxis.width));
        g.drawLine(px, py, px, py + ph);
        g.setStroke(new BasicStroke(1));
    }

    private double xOf(int i, double slot)
    {
        return px + (i + xAxis.tickOffset) * slot;
    }

    private int yOf(double v, double bottom, double top)
    {
        return (int) Math.round(py + ph - (v - bottom) / (top - bottom) * ph);
    }
}
