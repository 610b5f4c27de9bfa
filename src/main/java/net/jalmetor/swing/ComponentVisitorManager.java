/*
 * Declares a TypeManager that passes the direct descendants of a component of type T to a Visitor.
 */
package net.jalmetor.swing;

import java.awt.Component;

import net.jalmetor.lang.TypeManager;
import net.jalmetor.lang.Visitor;

public interface ComponentVisitorManager<T extends Component> extends
        TypeManager {

    void visitDirectDescendants(T component, Visitor<Component> visitor);
}
