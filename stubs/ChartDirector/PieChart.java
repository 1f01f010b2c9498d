/*
 * Draws the pie with Java2D. When depth is set, the same slices are drawn first as darker copies
 * moved 1 to depth pixels down, and the top face last, so that the top face covers them. Labels
 * and join lines are drawn only with the top face, and nothing is drawn when the values add up to
 * zero or less. Slice colours always come from Layer.PALETTE by slice index.
 */
package ChartDirector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;

/**
 * Stand-in for ChartDirector's PieChart (a commercial chart renderer, not served): one slice per
 * value, clockwise from the start angle (degrees from twelve o'clock), an optional 3D depth, and
 * a label "name value (percent)" outside each slice joined to it by a line.
 */
public class PieChart extends BaseChart
{
    private double[] data = new double[0];
    private String[] labels = new String[0];
    private TextBox labelStyle = new TextBox(null, null, 10);
    private int lineColor = Chart.Transparent, joinLineColor = 0;
    private double startAngle;
    private int cx, cy, radius, depth;

    /**
     * raisedEffect is ignored here, unlike ChartDirector, which draws a raised 3D border of that
     * width around the chart.
     */
    public PieChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        super(width, height, bgColor, edgeColor);
        setPieSize(width / 2, height / 2, Math.min(width, height) / 4);
    }

    /** one layout only: the labels around the pie */
    public void setLabelLayout(int layout)
    {
    }

    public TextBox setLabelStyle()
    {
        return labelStyle;
    }

    public void setLineColor(int color, int joinLineColor)
    {
        lineColor = color;
        this.joinLineColor = joinLineColor;
    }

    public void setStartAngle(double angle)
    {
        startAngle = angle;
    }

    public void setPieSize(int x, int y, int r)
    {
        cx = x;
        cy = y;
        radius = r;
    }

    public void setData(double[] data, String[] labels)
    {
        this.data = data;
        this.labels = labels;
    }

    public void set3D()
    {
        set3D(Math.max(4, radius / 8));
    }

    public void set3D(int depth)
    {
        this.depth = depth;
    }

    void drawChart(Graphics2D g)
    {
        double total = 0;
        for (int i = 0; i < data.length; i++)
            total += data[i];
        if (total <= 0)
            return;
        if (labelStyle.font == null)
            labelStyle.font = font;
        DecimalFormat format = new DecimalFormat("#.##");
        g.setFont(TextBox.font(labelStyle.font, labelStyle.size));
        for (int d = depth; d >= 0; d--)
        {
            double angle = startAngle;
            for (int i = 0; i < data.length; i++)
            {
                double sweep = data[i] / total * 360;
                Arc2D arc = new Arc2D.Double(cx - radius, cy - radius + d, radius * 2, radius * 2, 90 - angle, -sweep, Arc2D.PIE);
                Color c = color(Layer.PALETTE[i % Layer.PALETTE.length]);
                g.setColor(d > 0 ? c.darker() : c);
                g.fill(arc);
                if (d == 0 && color(lineColor) != null)
                {
                    g.setColor(color(lineColor));
                    g.draw(arc);
                }
                if (d == 0)
                {
                    double mid = Math.toRadians(angle + sweep / 2), sin = Math.sin(mid), cos = Math.cos(mid);
                    int lx = cx + (int) ((radius + 30) * sin), ly = cy - (int) ((radius + 22) * cos) + (cos < 0 ? depth : 0);
                    if (color(joinLineColor) != null)
                    {
                        g.setColor(color(joinLineColor));
                        g.drawLine(cx + (int) (radius * sin), cy - (int) (radius * cos) + (cos < 0 ? depth : 0), lx, ly);
                    }
                    String label = (i < labels.length && labels[i] != null ? labels[i] + " " : "") + format.format(data[i])
                        + " (" + format.format(data[i] / total * 100) + "%)";
                    labelStyle.draw(g, label, lx + (int) (sin * g.getFontMetrics().stringWidth(label) / 2), ly);
                }
                angle += sweep;
            }
        }
    }
}
