/*
 * Shows a full-screen menu of MenuEntry rows, each with an icon frame and a label, and hands the
 * selected entry to GameApp.selectEntry on fire or key 5. The title bar and the unselected list
 * are rendered into off-screen images and reused until the canvas width changes. paint stacks the
 * title, a welcome line built from SessionStore, an optional logo and the list, then redraws only
 * the selected row on top. scrollY shifts everything below the title. moveUp and moveDown change
 * it instead of the selection when isItemVisible says the next row sits too close to an edge.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

	private final MenuEntry[] items;
	private final Font smallFont, menuFont;
	private final GameApp owner;
	private int selectedIndex;
	private Image icon;
	private int iconSize;
	private Image titleImage;
	private final int fontHeight;
	private final int baseY, welcomeColor, selectedTextColor, selectionFill, selectionBorder;
	private final int itemHeight;

	/**
	 * Returns null when the resource is missing or cannot be decoded, so the icon and logo are
	 * optional and every use checks for null.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	private final Image logoImage;

	public MenuCanvas(GameApp owner, MenuEntry[] items) {

		this.smallFont = Font.getFont(
				Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		setTitle("Game Menu");
		setFullScreenMode(true);
		this.owner = owner;
		this.items = items;

		this.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.fontHeight = menuFont.getHeight();

		this.baseY = 0;

		this.welcomeColor = 0x499BD5;
		this.selectedTextColor = 0x499BD5;
		this.selectionFill = 0x0E283A;
		this.selectionBorder = 0x323232;

		this.logoImage = loadImage("/hovr/hovr.png");

		// preload icon ---
		icon = loadImage("/hovr/icon.png");

		// icon.png là sprite sheet các frame vuông xếp ngang, cạnh bằng chiều cao ảnh.
		if (icon != null) {
			// Without an icon, iconSize stays 0, so rows size to the font alone and labels start
			// at x 10.
			this.iconSize = icon.getHeight();
		}

		// chiều cao mỗi dòng = max(font, icon) + padding
		final int fontPadding = 2;
		final int rowPadding = 2;
		final int contentHeight = fontHeight > iconSize ? fontHeight : iconSize;
		// E.g. a 20-pixel font with 16-pixel icons gives rows 24 pixels high.
		itemHeight = contentHeight + fontPadding + rowPadding;
	}

	private void drawIcon(Graphics g, int index, int x, int y) {
		if (icon != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();

			// Clip chỉ về đúng 1 frame rồi vẽ để không lộ các frame khác.
			g.setClip(x, y, iconSize, iconSize);
			// Shifting the sheet left by index×iconSize brings that frame under the clip; e.g.
			// with 16-pixel frames, frame 2 is drawn at x minus 32.
			g.drawImage(icon, x - index * iconSize, y, Graphics.LEFT | Graphics.TOP);
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	private Image menuImage;

	private Image getMenuImage() {
		int w = getWidth();
		// The cached list is rebuilt when the width changes; its rows use fill and border colour 0
		// with welcomeColor text.
		if (menuImage == null || menuImage.getWidth() != w) {
			// Khởi tạo với chiều cao danh sách menu
			menuImage = Image.createImage(w, items.length * itemHeight);
			Graphics g = menuImage.getGraphics();
			g.setFont(menuFont);
			for (int i = 0; i < items.length; i++) {
				drawItem(items[i], g, w, i, 0, 0, 0, welcomeColor);
			}
		}
		return menuImage;
	}

	private void drawItem(MenuEntry item, Graphics g, int w, int index, int offsetY, int fillColor, int borderColor, int textColor) {
		int y = offsetY + itemHeight * index;
		g.setColor(fillColor);
		g.fillRect(0, y, w, itemHeight);
		g.setColor(borderColor);
		g.drawRect(0, y, w, itemHeight);
		String action = item.getAction();
		int frameIndex;
		// Maps the entry's action to a frame in the icon sheet; frame 0 is kept for the title bar.
		if ("cmd:start".equals(action)) {
			frameIndex = 1; // Start
		} else if ("cmd:login".equals(action)) {
			frameIndex = 2; // Login
		} else if ("cmd:exit".equals(action)) {
			frameIndex = 6; // Exit
		} else if ("cmd:help".equals(action)) {
			frameIndex = 4; // Help
		} else if ("cmd:community".equals(action)) {
			frameIndex = 5; // Community
		} else {
			frameIndex = 3; // default for other commands
		}
		// offset theo frame để vẽ đúng icon tương ứng
		drawIcon(g, frameIndex, 5, y + (itemHeight - iconSize) / 2);

		g.setColor(textColor);
		g.drawString(item.getLabel(), 10 + iconSize, y + (itemHeight - menuFont.getHeight()) / 2,
				Graphics.LEFT | Graphics.TOP);
	}

	private Image getTitleImage() {
		String title = getTitle();
		if (title == null) {
			return null;
		}
		final int w = getWidth();
		if (titleImage == null || titleImage.getWidth() != w) {
			// Height is the larger of icon and font plus 3 pixels above and 3 below.
			int h = (iconSize > menuFont.getHeight() ? iconSize : menuFont.getHeight()) + 3 + 3;
			titleImage = Image.createImage(w, h);
			Graphics tg = titleImage.getGraphics();

			// Xóa nền về màu tối.
			tg.setColor(0x282828);
			tg.fillRect(0, 0, w, h);

			// Vẽ đường viền đáy.
			tg.setColor(0x3B3B3B);
			tg.drawLine(0, h - 1, w, h - 1);

			// Frame icon đầu tiên trong sprite sheet.
			drawIcon(tg, 0, 4, 3);

			tg.setFont(menuFont);
			tg.setColor(0xFF9905);
			tg.drawString(title, 8 + iconSize, (h - menuFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
		return titleImage;
	}

	protected final void paint(Graphics g) {
		final int w = getWidth();
		final int h = getHeight();

		final Image titleImage = getTitleImage();

		int baseYp = 0;

		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (titleImage != null) {
			g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			baseYp += titleImage.getHeight();
			// The clip keeps the scrolled content from drawing over the title bar.
			g.setClip(0, titleImage.getHeight(), w, getHeight() - titleImage.getHeight());
		}

		// The translation applies to the welcome line, logo and list, so scrolling moves them
		// together while the title, drawn earlier, stays fixed.
		g.translate(0, scrollY);


		// The session is read on every paint, and the nickname is shown only when it has exactly
		// three fields.
		String[] sess = SessionStore.loadSession();
		String savedNickname = null;
		if (sess != null && sess.length == 3) {
			savedNickname = sess[0];
		}
		// Hiển thị nickname lệch phải góc trên.
		g.setColor(welcomeColor);
		g.setFont(smallFont);
		String welcome = savedNickname != null ? ("Welcome " + savedNickname) : "Unregistered";
		g.drawString(welcome,
				w - smallFont.stringWidth(welcome) - 5,
				baseYp,
				Graphics.LEFT | Graphics.TOP);
		baseYp += smallFont.getHeight();

		// Hiển thị logo từ resource (dưới dòng welcome).
		if (logoImage != null) {
			int logoX = (w - logoImage.getWidth()) / 2;
			g.drawImage(logoImage, logoX, baseYp, Graphics.LEFT | Graphics.TOP);
			baseYp += logoImage.getHeight();
		}

		Image img;
		if ((img = getMenuImage()) != null) {
			g.drawImage(img, 0, baseYp, Graphics.LEFT | Graphics.TOP);
			g.setFont(menuFont);
			// Passing baseYp as offsetY puts the highlighted copy exactly over its row in the
			// cached list.
			drawItem(items[selectedIndex], g, w, selectedIndex, baseYp, selectionFill, selectionBorder, selectedTextColor);
			baseYp += img.getHeight();
		}
	}

	private int scrollY;

	protected final void keyPressed(int keyCode) {

		// Raw keys 2, 8 and 5 are checked only when the key maps to none of the handled game
		// actions.
		switch (getGameAction(keyCode)) {

			case Canvas.UP:
			case Canvas.LEFT:
				moveUp();
				return;

			case Canvas.DOWN:
			case Canvas.RIGHT:
				moveDown();
				return;

			case Canvas.FIRE:
				activate();
				return;
		}

		switch (keyCode) {

			case Canvas.KEY_NUM2:
				moveUp();
				return;

			case Canvas.KEY_NUM8:
				moveDown();
				return;

			case Canvas.KEY_NUM5:
				activate();
				return;
		}
	}

	private final void activate() {
		MenuEntry item = items[selectedIndex];
		if (items != null) {
			owner.selectEntry(item);
		}
	}

	private final void moveDown() {
		// If the next row is not fully in view, the press scrolls one row instead, and a later
		// press then moves the selection.
		if (selectedIndex + 1 < items.length) {
			if (isItemVisible(selectedIndex + 1)) {
				selectedIndex++;
			} else {
				scrollY -= itemHeight;
			}
			repaint();
		}
	}

	private final void moveUp() {
		if (selectedIndex - 1 >= 0) {
			if (isItemVisible(selectedIndex - 1)) {
				selectedIndex--;
			} else {
				scrollY += itemHeight;
				if (scrollY > 0) {
					scrollY = 0;
				}
			}
		} else {
			// At the first item, up keeps scrolling back until scrollY reaches 0, bringing the
			// welcome line and logo back into view.
			scrollY += itemHeight;
			if (scrollY > 0) {
				scrollY = 0;
			}
		}
		repaint();
	}

	private boolean isItemVisible(int index) {
		// vị trí của item cần xét theo viewport
		int visibleItemTop = scrollY + smallFont.getHeight();
		Image title = getTitleImage();
		if (title != null) {
			visibleItemTop += title.getHeight();
		}
		if (logoImage != null) {
			visibleItemTop += logoImage.getHeight();
		}
		visibleItemTop += index * itemHeight;

		// nếu đỉnh item nằm trên itemHeight => item dính mép trên viewport
		if (visibleItemTop < itemHeight) {
			return false;
		}

		// nếu đỉnh item + 2 dòng vượt quá height => item dính mép dưới viewport.
		if (visibleItemTop + (itemHeight << 1) > getHeight()) {
			return false;
		}
		return true;
	}

	protected final void showNotify() {
		// Full-screen mode is set again each time the canvas is shown.
		setFullScreenMode(true);
	}

}
