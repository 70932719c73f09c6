/*
 * Builds an on-screen keyboard from rows of characters, turning each character into a
 * non-focusable Button that carries the character as its parameter. Caps lock and the shift, ctrl
 * and alt keys become toggle buttons; their listeners keep left and right twins in step, and the
 * caps and shift listener also switches the labels between upper and lower case. Every other key
 * is registered first with the internal key listener and then with the caller's listener. A
 * regular key press releases any held shift, ctrl or alt, so these keys act as one-shot modifiers.
 * setLocation must be called after the last add and after setSpace to place the buttons.
 */
package androidx.ui;

import androidx.ui.event.ActionListener;

import java.util.ArrayList;
import java.util.List;

public class Keyboard {
	public static final char OK = 0x0004;
	
	public static final char BACK_SPACE = '\b';
	public static final char TAB = '\t';
	public static final char ENTER = '\n';
	
	public static final char SPACE = ' ';
	
	public static final char CAPS_LOCK = 0x000e;
	/**
	 * SHIFT, CTRL and ALT share their values with the left-hand variants, so passing them in a row
	 * creates the left key.
	 */
	public static final char SHIFT = 0x000f;
	public static final char SHIFT_L = 0x000f;
	public static final char SHIFT_R = 0x0010;
	
	public static final char CTRL = 0x0011;
	public static final char CTRL_L = 0x0011;
	public static final char CTRL_R = 0x0012;
	
	public static final char ALT = 0x0013;
	public static final char ALT_L = 0x0013;
	public static final char ALT_R = 0x0014;

	
	/**
	 * Rows of buttons kept parallel to chars: row j of both lists and position i within that row
	 * describe the same key, which toUpper and toLower rely on.
	 */
	private List<List<Button>> keyButtons = new ArrayList<List<Button>>(6);
	private List<char[]> chars = new ArrayList<char[]>(6);
	private int buttonW;
	private int buttonH;
	private int spaceW;
	private int spaceH;
	
	private Button.UI buttonUI;
	
	private Button altL;
	private Button altR;
	
	private Button shiftL;
	private Button shiftR;
	
	private Button ctrlL;
	private Button ctrlR;
	
	/**
	 * Shared by caps lock and both shifts: selecting one raises every printable label and
	 * deselecting restores the original characters; a shift also mirrors its state onto the other
	 * shift so both show as held.
	 */
	private ActionListener capsActionListener = new ActionListener() {
		public void actionPerformed(Component<?> source) {
			
			Button b = (Button)source;
			if (b.isSelected()){
				toUpper(b == shiftL || b == shiftR);
			}else{
				toLower();
			}
			
			if (b == shiftL){
				if (shiftR != null)
					shiftR.setSelected(b.isSelected());
			}else if (b == shiftR){
				if (shiftL != null)
					shiftL.setSelected(b.isSelected());
			}
		}
	};
	
	private ActionListener ctrlActionListener = new ActionListener() {
		public void actionPerformed(Component<?> source) {
			
			Button b = (Button)source;
			if (b == ctrlL){
				if (ctrlR != null)
					ctrlR.setSelected(b.isSelected());
			}else if (b == ctrlR){
				if (ctrlL != null)
					ctrlL.setSelected(b.isSelected());
			}
		}
	};
	
	private ActionListener altActionListener = new ActionListener() {
		public void actionPerformed(Component<?> source) {
			
			Button b = (Button)source;
			if (b == altL){
				if (altR != null)
					altR.setSelected(b.isSelected());
			}else if (b == altR){
				if (altL != null)
					altL.setSelected(b.isSelected());
			}
		}
	};
	
	/**
	 * Runs on each non-toggle key; s records whether any shift was held, so labels are reset only
	 * in that case.
	 */
	private ActionListener keyActionListener = new ActionListener() {
		public void actionPerformed(Component<?> source) {
			
			int s = 0;
			if (shiftL != null && shiftL.isSelected()){
				shiftL.setSelected(false);
				s |= 0x1;
			}
			if (shiftR != null && shiftR.isSelected()){
				shiftR.setSelected(false);
				s |= 0x1;
			}
			// Labels return to lower case only when a shift was actually released and CAPS_LOCK is
			// not selected, so a selected CAPS_LOCK stays in effect.
			Button caps = getButton(CAPS_LOCK);
			if (s != 0 && (caps == null || !caps.isSelected()))
				toLower();
			
			// Ctrl and alt are released unconditionally after any regular key and have no effect
			// on labels.
			if (ctrlL != null && ctrlL.isSelected())
				ctrlL.setSelected(false);
			
			if (ctrlR != null && ctrlR.isSelected())
				ctrlR.setSelected(false);
			
			if (altL != null && altL.isSelected())
				altL.setSelected(false);
			
			if (altR != null && altR.isSelected())
				altR.setSelected(false);
		}
	};
	
	private ActionListener useActionListener;
	
	public Keyboard(ActionListener l){
		useActionListener = l;
	}
	
	public void add(char[] ch){
		List<Button> subKeyButtons = new ArrayList<Button>(ch.length);
		for (int i = 0; i < ch.length; i++) {
			boolean isToggle = false;
			switch(ch[i]){
			case CAPS_LOCK:
			case SHIFT_L:
			case SHIFT_R:
			case CTRL_L:
			case CTRL_R:
			case ALT_L:
			case ALT_R:
				isToggle = true;
			}
			
			// Only characters above 0x20 get a text label; space and control codes such as
			// backspace, tab and enter get a null label and are identified only by their
			// parameter.
			Button b = new Button(ch[i] > 0x0020 ? ""+ch[i] : null , isToggle);
			b.setParameter(ch[i]);
			
			b.setFocusable(false);
			b.setSize(buttonW, buttonH);
			b.setUI(buttonUI);
			
			if (isToggle){
				switch(ch[i]){
				case CAPS_LOCK:
					b.addActionListener(capsActionListener);
					break;
				case SHIFT_L:
					shiftL = b;
					b.addActionListener(capsActionListener);
					break;
				case SHIFT_R:
					shiftR = b;
					b.addActionListener(capsActionListener);
					break;
				case CTRL_L:
					ctrlL = b;
					b.addActionListener(ctrlActionListener);
					break;
				case CTRL_R:
					ctrlR = b;
					b.addActionListener(ctrlActionListener);
					break;
				case ALT_L:
					altL = b;
					b.addActionListener(altActionListener);
					break;
				case ALT_R:
					altR = b;
					b.addActionListener(altActionListener);
					break;
				}
			}else{
				
				b.addActionListener(keyActionListener);
				b.addActionListener(useActionListener);
			}
		
			subKeyButtons.add(b);
		}
		keyButtons.add(subKeyButtons);
		// The caller's array is stored by reference and becomes the source that toLower restores
		// labels from.
		chars.add(ch);
	}
	
	public void setUI(Button.UI ui){
		buttonUI = ui;
		for (List<Button> bs : keyButtons) {
			for (Button b : bs) {
				b.setUI(buttonUI);
			}
		}
	}
	
	/**
	 * Searches from the last row and its rightmost key backwards, so with a duplicate character
	 * the later-added button wins; returns null if no key carries ch.
	 */
	public Button getButton(char ch){
		for (int j = keyButtons.size() - 1; j >=0; j--) {
			List<Button> bs = keyButtons.get(j);
			for (int i = bs.size() - 1; i >=0; i--) {
				Button b = bs.get(i);
				if ((Character)b.getParameter() == ch)
					return b;
			}
		}
		return null;
	}
	
	/**
	 * Flattens in reverse order: the last row first, and each row from right to left.
	 */
	public Button[] getButtons(){
		int n = 0;
		for(int i = keyButtons.size() - 1; i >=0; i--)
			n += keyButtons.get(i).size();
		Button b[] = new Button[n];
		n = 0;
		for (int j = keyButtons.size() - 1; j >=0; j--) {
			List<Button> bs = keyButtons.get(j);
			for (int i = bs.size() - 1; i >=0; i--)
				b[n++] = bs.get(i);
		}
		return b;
	}
	
	public void setButtonSize(int w, int h){
		buttonW = w;
		buttonH = h;
		for (List<Button> bs : keyButtons) {
			for (Button b : bs){
				b.setSize(buttonW, buttonH);
			}
		}
	}
	
	public void setSpace(int w, int h){
		spaceW = w;
		spaceH = h;
	}
	
	/**
	 * Centres the whole keyboard on (cX, cY) and each row horizontally within the widest row's
	 * width; rows step down by buttonH plus spaceH regardless of the individual button heights.
	 */
	public void setLocation(int cX, int cY){
		int w = getWidth();
		int h = getHeight();
		
		int x = cX - w/2;
		int y = cY - h/2;
		
		for (int j = 0; j < keyButtons.size(); j++) {
			List<Button> bs = keyButtons.get(j);
			
			int r = 0;
			for (int i = 0; i < bs.size(); i++)
				r += bs.get(i).getWidth() + spaceW;
			
			if (r > 0){
				// Example: keyboard width 100 and a row of three 20-wide buttons with spaceW 5
				// give r = 75, a row width of 70, so the row starts at x + 15.
				r = x + (w - (r - spaceW))/2;
				for (int i = 0; i < bs.size(); i++) {
					Button b = bs.get(i);
					b.setLocation(r, y);
					r += b.getWidth() + spaceW;
				}
			}
			// An empty row still takes up a row of vertical space, matching getHeight.
			y += buttonH + spaceH;
		}
	}
	
	private void toUpper(boolean shift){
		for (int j = keyButtons.size() - 1; j >=0; j--) {
			List<Button> bs = keyButtons.get(j);
			char ch[] = chars.get(j);
			for (int i = bs.size() - 1; i >=0; i--) {
				if (ch[i] > 0x0020){
					Button b = bs.get(i);
					b.setText(b.getText().toUpperCase());
				}
			}
		}
	}
	
	/**
	 * Resets every label from the stored characters, undoing any case change made by toUpper,
	 * including on keys whose label is null.
	 */
	private void toLower(){
		for (int j = keyButtons.size() - 1; j >=0; j--) {
			List<Button> bs = keyButtons.get(j);
			char ch[] = chars.get(j);
			for (int i = bs.size() - 1; i >=0; i--) {
				Button b = bs.get(i);
				b.setText(ch[i] > 0x0020 ? ""+ch[i] : null);
			}
		}
	}
	
	public boolean isShiftDown(){
		return shiftL != null && shiftL.isSelected() || shiftR != null && shiftR.isSelected();
	}
	
	public boolean isCtrlDown(){
		return ctrlL != null && ctrlL.isSelected() || ctrlR != null && ctrlR.isSelected();
	}
	
	public boolean isAltDown(){
		return altL != null && altL.isSelected() || altR != null && altR.isSelected();
	}

	/**
	 * Width of the widest row: its button widths plus one spaceW between neighbours.
	 */
	public int getWidth(){
		int max = 0;
		for (int j = keyButtons.size() - 1; j >=0; j--) {
			List<Button> bs = keyButtons.get(j);
			int w = 0;
			for(int i = bs.size() - 1; i >= 0; i--)
				w += bs.get(i).getWidth() + spaceW;
			// Removes the trailing gap; for an empty row w becomes -spaceW, which never beats the
			// initial max of 0.
			w -= spaceW;
			if (max < w)
				max = w;
		}
		return max;
	}
	
	public int getHeight(){
		int row = keyButtons.size();
		// Example: 4 rows, buttonH 30 and spaceH 5 give 4*30 + 3*5 = 135.
		return row > 0 ? row*buttonH + (row - 1)*spaceH : 0;
	}
}
