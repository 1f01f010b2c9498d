/*
 * Draws a chart into an RGB image with Java2D: background, title, the subclass's chart, legend and
 * edge, in that order. Colours are ints whose top byte is transparency, with 0xfe plus an index
 * naming a gradient stored by linearGradientColor. setDefaultFonts keeps only the normal font, and
 * addTitle and addLegend each replace the one before.
 */
package ChartDirector;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ChartDirector's BaseChart (a commercial chart renderer, not served): the common
 * part of the XY and pie charts. makeImage draws the background, the title, the chart itself and
 * the legend with Java2D into an RGB image (JPEG writers take no alpha channel).
 */
public abstract class BaseChart
{
    int width;
    int height;
    int background;
    int edge;
    String font;
    TextBox title;
    LegendBox legend;
    // linearGradientColor answers 0xfe000000 + index into this list
    private List gradients = new ArrayList();

    BaseChart(int width, int height, int background, int edge)
    {
        this.width = width;
        this.height = height;
        this.background = background;
        this.edge = edge;
    }

    public void setDefaultFonts(String normal, String bold)
    {
        font = normal;
    }

    public TextBox addTitle(String text, String font, double size)
    {
        title = new TextBox(text, font, size);
        return title;
    }

    public LegendBox addLegend(int x, int y, boolean vertical, String font, double size)
    {
        legend = new LegendBox(x, y, vertical, font, size);
        return legend;
    }

    public int linearGradientColor(int x1, int y1, int x2, int y2, int c1, int c2)
    {
        gradients.add(new GradientPaint(x1, y1, color(c1), x2, y2, color(c2)));
        return 0xfe000000 + gradients.size() - 1;
    }

    public java.awt.Image makeImage()
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setPaint(color(background) == null ? Color.WHITE : paint(background));
        g.fillRect(0, 0, width, height);
        if (title != null)
        {
            int h = g.getFontMetrics(TextBox.font(title.font, title.size)).getHeight() + 6;
            if (color(title.background) != null)
            {
                g.setPaint(paint(title.background));
                g.fillRect(0, 0, width, h);
            }
            title.draw(g, title.text == null ? "" : title.text, width / 2, h / 2);
        }
        drawChart(g);
        if (legend != null)
            drawLegend(g);
        if (color(edge) != null)
        {
            g.setColor(color(edge));
            g.drawRect(0, 0, width - 1, height - 1);
        }
        g.dispose();
        return image;
    }

    abstract void drawChart(Graphics2D g);

    /** the named data sets, whose names the legend shows */
    List legendEntries()
    {
        return new ArrayList();
    }

    private void drawLegend(Graphics2D g)
    {
        g.setFont(TextBox.font(legend.font, legend.size));
        int x = legend.x, y = legend.y, h = g.getFontMetrics().getHeight();
        List entries = legendEntries();
        for (int i = 0; i < entries.size(); i++)
        {
            DataSet set = (DataSet) entries.get(i);
            g.setColor(color(set.color));
            g.fillRect(x, y + (h - 10) / 2, 10, 10);
            g.setColor(Color.BLACK);
            g.drawString(set.name, x + 14, y + g.getFontMetrics().getAscent());
            if (legend.vertical)
                y += h;
            else
                x += 24 + g.getFontMetrics().stringWidth(set.name);
        }
    }

    /** the colour of an ARGB int whose top byte is transparency; null when fully transparent */
    static Color color(int c)
    {
        int alpha = 255 - (c >>> 24);
        return alpha == 0 ? null : new Color((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, alpha);
    }

    Paint paint(int c)
    {
        if ((c >>> 24) == 0xfe && (c & 0xffffff) < gradients.size())
            return (Paint) gradients.get(c & 0xffffff);
        return color(c);
    }
}
