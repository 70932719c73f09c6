package androidx.ui.event;

import androidx.ui.Component;

/**
 * Action callback; the shake and sound callbacks here pass a null component.
 */
public interface ActionListener
{
	/**
	 * 액션 이벤트 처리
	 * 
	 * @param cmp
	 */
	void actionPerformed(Component<?> cmp);
}
