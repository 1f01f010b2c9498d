<%@ page contentType="image/jpeg" import="java.awt.*,java.awt.image.BufferedImage,java.util.Random,javax.imageio.ImageIO" %><%
	// 校验码：随机四位字符放入会话 verifycode，画成图片
	String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	Random random = new Random();
	StringBuffer code = new StringBuffer();
	for (int i = 0; i < 4; i++) {
		code.append(chars.charAt(random.nextInt(chars.length())));
	}
	session.setAttribute("verifycode", code.toString());
	BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	g.setColor(Color.WHITE);
	g.fillRect(0, 0, 60, 20);
	g.setColor(Color.BLACK);
	g.setFont(new Font("Serif", Font.BOLD, 16));
	g.drawString(code.toString(), 6, 16);
	g.dispose();
	response.setHeader("Cache-Control", "no-cache");
	out.clear();
	ImageIO.write(image, "JPEG", response.getOutputStream());
	out = pageContext.pushBody();
%>
