/*
 * Implements a directory browser built from a header button showing the current path and a
 * scrollable list with one button per entry, directories first. Opening a directory pushes the
 * current directory and scroll position onto a stack. Going up pops it, restores the scroll
 * position and refocuses the directory just left. When the directory changes with animateDir set,
 * a new list pane is built beside the old one. draw slides both horizontally until the new one
 * reaches x=0, then drops the old one. Key and touch input is refused while that slide is running.
 */
package androidx.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.ui.event.ActionListener;
import androidx.util.time.TimeManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览器组件，可以用来浏览文件系统，以让用户选择目录或文件。
 * 它显示一个带当前路径文本的向上导航按钮，以及目录与文件的混合列表，目录排在文件之前。
 */
public class FileBrowser extends Container<FileBrowser.UI> {
    /**
     * 文件浏览器UI抽象类
     */
    public static abstract class UI extends Container.UI {

        /**
         * 获取GoUpButton的UI实例
         * @return 返回按钮UI
         */
        public abstract Button.UI getGoUpButtonUI();
        /**
         * 获取列表面板的UI实例
         * @return 返回列表面板的UI对象
         */
        public abstract Container.UI getListPaneUI(); 
        /**
         * 获取滚动面板的UI实例
         * @return 返回滚动面板的UI实例
         */
        public abstract ScrollPane.UI getScrollPaneUI();
        /**
         * 获取文件按钮的UI实例
         * @return 返回按钮UI
         */
        public abstract Button.UI getFileButtonUI();
    }

    /**
     * 系统根目录
     */
    private static final File root = File.listRoots()[0];
    /**
     * 当前目录
     */
    private File currDir;
    /**
     * 当前已选中文件
     */
    private File currFile;
    /**
     * 目录历史堆栈，元素为Object[]，第一个子元素为目录File，第二个子元素为列表面板的y位置Integer
     */
    private List<Object[]> stack;
    /**
     * 文件列表数据
     */
    private File[] listF;
    /**
     * 文件列表的ListPane
     */
    private ListPane filePane;
    /**
     * 文件列表的ScrollPane
     */
    private ScrollPane fileScroll;
    /**
     * 返回上一级目录的Button
     */
    private Button upBtn;
    /**
     * 向上按钮UI实例
     */
    private Button.UI goUpBtUI;
    /**
     * 文件列表ListPane的UI实例
     */
    private Container.UI listPnUI; 
    /**
     * 文件列表ScrollPane的UI实例
     */
    private ScrollPane.UI scrollUI;
    /**
     * 文件列表的按钮UI
     */
    private Button.UI fileBtUI;
    /**
     * 当前列表的文件过滤函数引用
     */
    private FilenameFilter fileFilter;
    /**
     * 每行高度
     */
    private int rowH=28;
    /**
     * 当前文件选择单击事件侦听器
     */
    private ActionListener actL;
    /**
     * 切换动画进行中时的上一个滚动面板
     */
    private ScrollPane prevScroll;
    /**
     * 滚动移动方向,0=无移动,-1=从左到右,1=从右到左
     */
    private int animateDir;

    /**
     * 构造当前目录为根目录的文件浏览器。
     *
     * @see #FileBrowser(java.io.File,java.lang.String[])
     */
    public FileBrowser() {
        // The first entry of File.listRoots() is used as the default starting directory.
        this(root,null);
    }

    /**
     * 构造指定初始目录的文件浏览器。
     *
     * @param dir - 初始目录
     *
     * @see #FileBrowser(java.io.File,java.lang.String[])
     */
    public FileBrowser(File dir) {
        this(dir,null);
    }

    /**
     * 构造指定初始目录和扩展名的文件浏览器。如果扩展名列表为null或为空，将不作过滤。
     *
     * @param dir - 初始目录
     * @param exts - 过滤扩展名列表
     *
     * @see #setFileFilter(java.lang.String[])
     */
    public FileBrowser(File dir,String[] exts) {
        currDir = dir;
        currFile = null;
        stack=new ArrayList<Object[]>();

        upBtn = new Button();
        // The header button cannot take focus, so arrow navigation only moves within the list.
        upBtn.setFocusable(false);
        upBtn.addActionListener(new ActionListener() {
            public void actionPerformed(Component<?> source) {
                pop();
            }
        });

        filePane = new ListPane();
        fileScroll = new ScrollPane(filePane, true, false);
        
        // upBtn is added after the scroll pane so it is drawn over it. updateList keeps the same
        // order when it swaps panes.
        add(fileScroll);
        add(upBtn);

        actL = new ActionListener() {
            public void actionPerformed(Component<?> source) {
                // Each file button carries its File as the parameter. Clicking a directory opens
                // it; clicking a file only records the selection.
                File f = (File)source.getParameter();
                if (f.isDirectory()) push(f);
                else currFile=f;
            }
        };
        setFileFilter(exts);
        // Clears any focus that the list picked up while its buttons were added, so no entry is
        // highlighted at first.
        filePane.setFocusOwner(null);
    }

    /**
     * 设置文件选择过滤的扩展名列表。
     *
     * @param exts - 文件扩展名列表，null或长度为0表示不过滤
     */
    public void setFileFilter(final String[] exts) {
        fileFilter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                // Hidden entries are always rejected, and directories are always accepted. A file
                // needs no extension list, or a name ending in "." plus one of the extensions,
                // compared case-insensitively. For example, exts {"TXT"} accepts "Notes.TXT".
                boolean accepted = false;

                File pathname = new File(dir, filename);
                if (!pathname.isHidden()) {
                    if (pathname.isDirectory()) accepted = true;
                    else {
                        if (exts != null && exts.length != 0) {
                            filename=pathname.getName().toLowerCase();
                            for(int i=0;i<exts.length;i++) {
                                String ext = "."+exts[i].toLowerCase();
                                if (filename.endsWith(ext)) {
                                    return true;
                                }
                            }
                        } else accepted = true;
                    }
                }
                return accepted;
            }
        };
        // A filter change rebuilds the list in place, without the slide animation.
        animateDir=0;
        updateList();
    }

    private void updateList() {
        // Captured before rebuilding, because adding buttons to an empty ListPane gives focus to
        // the first one. If the list had no focus before, it is cleared again at the end.
        boolean noFocus = (filePane.focus==null);
        // The up button is enabled only while there is a directory to return to, so pop is never
        // reached through it on an empty stack.
        upBtn.setEnable(!stack.isEmpty());
        upBtn.setText(currDir.getAbsolutePath());
        upBtn.setSize(rowH, rowH);

        String[] fs = currDir.list(fileFilter);
        // list returns null when currDir cannot be read or is not a directory; the browser then
        // shows an empty list.
        if (fs != null) {
            File[] files = new File[fs.length];
            // Entries are resolved against currDir, at the root as elsewhere, so they do not depend
            // on the working directory.
            for(int i=0; i<fs.length; i++) {
                files[i]=new File(currDir, fs[i]);
            }
            // After sorting, directories are moved to the front in a stable way: [b.txt, a/, c/]
            // becomes [a/, c/, b.txt]. fs is reused as a marker array indexed like files.
            Arrays.sort(files);

            // 目录在前，文件在后
            listF = new File[fs.length];
            int n=0;
            for(int i=0; i<fs.length; i++) {
                if (files[i].isDirectory()) {
                	listF[n++] = files[i];
                    fs[i]=null;
                }
            }
            for(int i=0; i<fs.length; i++) {
                if (fs[i] != null) listF[n++] = files[i];
            }
        } else listF=new File[0];

        // Without animation, the existing panes are reused and emptied. With animation, new panes
        // are created with the cached UIs, and the old scroll pane stays as prevScroll for draw to
        // slide out.
        if (animateDir==0) filePane.removeAll();
        else {
            remove(upBtn);
            prevScroll = fileScroll;
            filePane = new ListPane();
            fileScroll = new ScrollPane(filePane, true, false);
            filePane.setUI(listPnUI);
            fileScroll.setUI(scrollUI);
            add(fileScroll);
            add(upBtn);
        }
        filePane.setBounds(0,0,w,rowH);
        // The new list starts one full width to the right when animateDir is 1 (push) or to the
        // left when -1 (pop); with 0 it is placed directly.
        fileScroll.setBounds(w*animateDir, rowH, w, h-rowH);

        for(int i=0; i<listF.length; i++) {
            Button fBtn = new Button(listF[i].getName());
            fBtn.setParameter(listF[i]);
            fBtn.setSize(w, rowH);
            fBtn.setUI(fileBtUI);
            fBtn.addActionListener(actL);
            filePane.add(fBtn);
        }

        fileScroll.validate();
        if (noFocus) filePane.setFocusOwner(null);
    }

    /**
     * 返回当前的已选的文件。
     *
     * @return 返回已选中的文件
     */
    public File getSelectedFile() {
        return currFile;
    }

    /**
     * 清除当前被选中的文件引用。
     */
    public void clearSelectedFile() {
        currFile = null;
    }

    /**
     * 返回当前的目录。
     *
     * @return 返回当前目录
     */
    public File getCurrentDirectory() {
        return currDir;
    }

    /**
     * 设置当前的目录。
     *
     * @param currDir - 要设置的新目录
     *
     * @see #pop
     */
    public void setCurrentDirectory(File currDir) {
        this.currDir = currDir;
        updateList();
    }

    /**
     * 获取返回上一级目录的按钮。
     *
     * @return 返回向上按钮
     */
    public Button getGoUpButton() {
        return upBtn;
    }

    /**
     * 设置目录列表的行高。
     *
     * @param h - 以像素为单位的行高
     */
    public void setRowHeight(int h) {
        this.rowH=h;
        // Only rows already in the list are resized, keeping their widths. Rows built later take
        // rowH when updateList runs.
        for(int i=0; i<filePane.childs.size(); i++) {
            Component<?> child = filePane.childs.get(i);
            child.setSize(child.w, h);
        }
        upBtn.setSize(h, h);
    }

    /**
     * 改变文件浏览器组件的总体大小。
     *
     * @param w - 指定宽度
     * @param h - 指定高度
     */
    public void setSize(int w,int h) {
        super.setSize(w, h);
        // Only the list's width follows the browser; its height is set by the rows it contains.
        filePane.setSize(w, filePane.getHeight());
        fileScroll.setBounds(0, rowH, w, h-rowH);
    }

    /**
     * 重载，绘制当前目录列表；目录切换时，新旧列表以滑动动画移动到位。
     *
     * @param canvas - 绘图上下文
     */
    public void draw(Canvas canvas) {
        // A nonzero x means a directory change is still sliding. Each frame both panes move by 1.5
        // times the TimeManager delta, clamped so the new pane lands exactly on 0. Example: width
        // 300, push, delta 30: the new pane goes 300 to 255 and the old one 0 to -45.
        if (fileScroll.x != 0) {
            long dt = TimeManager.getDeltaTime() * 3L / 2L;
            int max = Math.abs(fileScroll.x);
            if (dt > max) {
                dt = max;
            }
            
            fileScroll.x -= dt * animateDir;
            prevScroll.x -= dt * animateDir;
            // Once the new pane is in place, the old one is removed. Clearing prevScroll also
            // unblocks input.
            if (fileScroll.x == 0) {
                remove(prevScroll);
                prevScroll = null;
                animateDir=0;
            }
        }

        super.draw(canvas);
    }

    public void setUI(UI ui) {
        super.setUI(ui);
        // The sub-UIs are cached so panes and buttons created later by updateList use the same
        // look.
        goUpBtUI = ui.getGoUpButtonUI();
        fileBtUI = ui.getFileButtonUI();
        listPnUI = ui.getListPaneUI();
        scrollUI = ui.getScrollPaneUI();
        upBtn.setUI(goUpBtUI);
        for(int ch = filePane.childs.size()-1;ch>=0;ch--) {
            ((Button)filePane.childs.get(ch)).setUI(fileBtUI);
        }
        filePane.setUI(listPnUI);
        fileScroll.setUI(scrollUI);
    }

    private void push(File f) {
        // The current directory is saved together with the list's scroll offset, filePane.y, so
        // pop can return to the same place.
        stack.add(new Object[]{currDir,filePane.y});
        animateDir=1;
        setCurrentDirectory(f);
        filePane.requestFocus();
    }
    
    private void pop() {
        boolean noFocus = (filePane.focus==null);
        // Callers reach this only with a non-empty stack, through the enabled up button or the
        // left key guarded by upBtn.enable.
        Object[] popObj = stack.remove(stack.size()-1);

        File oldCurrDir = currDir;
        animateDir=-1;
        setCurrentDirectory((File)popObj[0]);
        // Focuses the entry of the directory that was just left, so the user returns to where they
        // came from.
        for(int i=0;i<filePane.childs.size();i++) {
        	Component<?> child = filePane.childs.get(i);
            if (oldCurrDir.equals(child.getParameter())) {
                child.requestFocus();
                break;
            }
        }
        
        // The scroll offset saved by push is applied after the list has been rebuilt.
        filePane.setLocation(0,(Integer)popObj[1]);
        fileScroll.checkVisibleFocus();
        if (noFocus) filePane.setFocusOwner(null);
    }

    public boolean keyPressed(Component<?> source, int keyCode, KeyEvent event) {
        boolean handle = true;
        // While prevScroll is set, the slide is running and every key is refused. Left and right
        // are handled here as up and open-directory, and are reported as used even when nothing
        // happens.
        if (prevScroll==null) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (upBtn.enable) pop();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (filePane.focus != null) {
                    // The focused entry's parameter is the File set in updateList.
                    File f = (File)filePane.focus.parameter;
                    if (f.isDirectory()) push(f);
                }
                break;
            default:
            	handle = super.keyPressed(source, keyCode, event);
            }
        } else handle = false;
        return handle;
    }
    
    public boolean keyReleased(Component<?> source, int keyCode, KeyEvent event) {
        return prevScroll==null? super.keyReleased(source,keyCode,event):false;
    }
    public boolean touchPressed(Component<?> source, MotionEvent event) {
        return prevScroll==null? super.touchPressed(source,event):false;
    }
    public boolean touchReleased(Component<?> source, MotionEvent event) {
        return prevScroll==null? super.touchReleased(source,event):false;
    }
    public boolean touchDragged(Component<?> source, MotionEvent event) {
        boolean ret=false;
        if (prevScroll==null) {
            // A drag that scrolled the list, changing filePane.y, clears the selection so
            // scrolling does not leave an entry highlighted.
            int oldY=filePane.y;
            ret = super.touchDragged(source,event);
            if (oldY!=filePane.y) filePane.setFocusOwner(null);
        }
        return ret;
    }
    public boolean touchCanceled(Component<?> source, MotionEvent event) {
        return prevScroll==null? super.touchCanceled(source,event):false;
    }
}
