/*
 * Base for selectors built from an ordered list of child selectors, which subclasses read through
 * getSelectors and combine in isSelected.
 */
package net.jalmetor.newfile.selector;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectorContainer implements Selector
{
    private List<Selector> _selectors;

    public SelectorContainer()
    {
        _selectors = new ArrayList<Selector>();
    }
    public void add(Selector selector)
    {
        _selectors.add(selector);
    }

    public List<Selector> getSelectors()
    {
        return _selectors;
    }
}
