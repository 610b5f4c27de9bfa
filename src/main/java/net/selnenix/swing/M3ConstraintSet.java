package net.selnenix.swing;

import java.util.LinkedHashMap;
import java.util.Map;

import net.jalmetor.lang.StringX;

/**
 * holds named constraints parsed from a comma separated constraint string
 */
public class M3ConstraintSet
{
  /**
   * The string as first given; later updates don't change it.
   */
  String _original;
  /** if a constraint doesn't have a value then the value will be an empty string */
  Map<String, String> _constraintMap = new LinkedHashMap<String, String>();

  BeanListener<M3ConstraintSet> _beanListener;

  public M3ConstraintSet(String constraints, BeanListener<M3ConstraintSet> beanListener)
  {
    _beanListener = beanListener;
    _original = constraints;
    parseConstraint(_original, _constraintMap);
  }

  public void updateConstraint(String constraint, String value)
  {
    // Null constraint or value throws here, before the map or listener is touched.
    String trimmedConstraint = constraint.trim();
    String trimmedValue = value.trim();
    _constraintMap.put(trimmedConstraint, trimmedValue);

    // Fires on every change, so the listener must not be null.
    _beanListener.beanEvent(this);
  }

  /**
   * updates constraints that match w/ values in the given constraints - multiple constraints must be separated by a
   * comma - spaces are optional
   */
  public void updateConstraints(String constraints)
  {
    Map<String, String> tempMap = new LinkedHashMap<String, String>();
    parseConstraint(constraints, tempMap);
    // A "replace" token clears all existing constraints and is not stored itself. For example,
    // "replace, wrap 2" leaves only wrap = 2.
    if (tempMap.remove("replace") != null)
      _constraintMap.clear();

    _constraintMap.putAll(tempMap);

    _beanListener.beanEvent(this);
  }

  public void replaceConstraints(String constraints)
  {
    _constraintMap.clear();
    parseConstraint(constraints, _constraintMap);

    _beanListener.beanEvent(this);
  }

  /*
   * takes a string constraint example input: gaptop 0, sgtop, gapleft 0 as output: [gaptop] = 0, [sgtop] = "",
   * [gapleft] = 0
   */
  void parseConstraint(String constraint, Map<String, String> responseMap)
  {
    // Null input adds nothing. A repeated name overwrites the earlier value but keeps its first
    // position. Commas inside [...] column and row specs don't split, so those specs stay whole.
    if (constraint != null)
    {
      for (String c : constraint.split(",(?![^\\[]*\\])"))
      {
        String trimmed = c.trim();
        String name = null;
        String val = null;
        int firstSpace = trimmed.indexOf(" ");
        // Only the first space splits name from value. For example, "cell 0 1" gives name "cell"
        // and value "0 1".
        if (firstSpace > 0)
        {
          name = trimmed.substring(0, firstSpace).trim();
          val = trimmed.substring(firstSpace).trim();
        }
        else
        {
          name = trimmed.trim();
          val = "";
        }
        responseMap.put(name, val);
      }
    }
  }

  /** combines the map into a string */
  public String asString()
  {
    StringBuilder sb = new StringBuilder();
    for (String key : _constraintMap.keySet())
    {
      String val = _constraintMap.get(key);
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(key);
      // A blank value is written as the bare name, so "sgtop" parses back to the same entry.
      if (StringX.isNotBlank(val))
      {
        sb.append(" ").append(val);
      }
    }
    return sb.toString();
  }
}
