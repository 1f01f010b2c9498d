package net.sf.jasperreports.engine.print;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;

/**
 * Stand-in for the patched JasperReports printer class that the report applet was built against: a public
 * constructor and printPages(first, last, withPrintDialog, PrinterJob) that prints on the caller's job. It
 * shadows the library class of the same name, so it also keeps getImageSize, which the library's JRViewer calls.
 * Each page is drawn by the library's own Graphics2D exporter.
 */
public class JRPrinterAWT implements Printable {

	private JasperPrint jasperPrint;

	private int firstPageIndex;

	public JRPrinterAWT(JasperPrint jasperPrint) {
		this.jasperPrint = jasperPrint;
	}

	public boolean printPages(int firstPageIndex, int lastPageIndex, boolean withPrintDialog, PrinterJob printJob)
			throws JRException {
		this.firstPageIndex = firstPageIndex;
		int width = jasperPrint.getPageWidth();
		int height = jasperPrint.getPageHeight();
		PageFormat pageFormat = printJob.defaultPage();
		Paper paper = pageFormat.getPaper();
		paper.setSize(Math.min(width, height), Math.max(width, height));
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(width > height ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		Book book = new Book();
		book.append(this, pageFormat, lastPageIndex - firstPageIndex + 1);
		printJob.setPageable(book);
		printJob.setJobName(jasperPrint.getName());
		try {
			if (withPrintDialog && !printJob.printDialog())
				return false;
			printJob.print();
			return true;
		} catch (PrinterException e) {
			throw new JRException(e);
		}
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (firstPageIndex + pageIndex >= jasperPrint.getPages().size())
			return NO_SUCH_PAGE;
		try {
			JRGraphics2DExporter exporter = new JRGraphics2DExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, graphics);
			exporter.setParameter(JRExporterParameter.PAGE_INDEX, new Integer(firstPageIndex + pageIndex));
			exporter.exportReport();
		} catch (JRException e) {
			throw new PrinterException(e.getMessage());
		}
		return PAGE_EXISTS;
	}

	/** pixels of a page image at the given zoom */
	public static long getImageSize(JasperPrint jasperPrint, float zoom) {
		return (long) (jasperPrint.getPageWidth() * zoom + 1) * (long) (jasperPrint.getPageHeight() * zoom + 1);
	}
}
