/*
 * Keeps one registry per subclass: each named instance is appended to a Vector shared by every
 * instance of that exact class and stored in a static Hashtable keyed by Class. An instance's
 * index is its position in that Vector. Serialization writes only the name, or only the index, and
 * readResolve swaps the read copy for the registered instance with the same key. Deserializing
 * therefore needs the subclass's named instances to have been constructed already.
 */
package net.jalmetor.lang;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.jalmetor.collections.CollectionX;

/**
 * A "factory" which defines a typesafe list of Strings which can be serialized.
 */

public abstract class EnumeratedType implements Serializable, Externalizable {

	static final long serialVersionUID = 7185778848818358201L;

	/**
	 * Maps each concrete subclass's Class to the Vector of its named instances, in construction
	 * order.
	 */
	private static final Hashtable subclasses = new Hashtable();
	private String name_;
	private int index_;
	private Vector collection_;
	
	protected EnumeratedType() {}
	
	/**
	 * A duplicate name within the same class throws, which keeps search(String) unambiguous. A
	 * null name yields an unregistered instance with index -1 whose toString prints the whole
	 * collection.
	 */
	protected EnumeratedType(String name) {
		Vector vec = (Vector)subclasses.get(this.getClass());
		if (vec == null) {
			collection_ = new Vector();
			subclasses.put(this.getClass(), collection_);
		}
		else {
			collection_ = vec;
		}
		if (name != null) {
			if (search(name, collection_) != null) {
				throw new RuntimeException("Name \""+name+"\" is already used in class "+this.getClass().getName());
			}
			name_ = name;
			// Reading the size before adding gives 0 to the first instance, 1 to the second, and
			// so on, so index_ equals the position used by get(int).
			index_ = collection_.size();
			collection_.add(this);
		}
		else {
			name_ = null;
			index_ = -1;
		}
	}

	public String toString() {
		if (name_ == null) {
			return collection_.toString();
		}
		else {
			return name_;
		}
	}

	public String getName() {
		return name_;
	}

	public int index() {
		return index_;
	}

	public EnumeratedType get(int ind) {
		return (EnumeratedType)collection_.get(ind);
	}

	public EnumeratedType get(String name) {
		return search(name, collection_);
	}

	public int count() {
		return collection_.size();
	}

	public Iterator iterator() {
		return collection_.iterator();
	}
	
	public Object[] toArray() {
		return CollectionX.toArray(collection_, this.getClass());
	}

	/**
	 * The looked-up Vector is for this object's exact class, so a subclass of a subclass has its
	 * own separate registry.
	 */
	protected Object readResolve() throws ObjectStreamException {
		Vector vec = (Vector)subclasses.get(this.getClass());
		if (vec == null) {
			throw new RuntimeException("EnumeratedType class  not loaded");
		}
		EnumeratedType etype = null;
		if (serializeByName()) {
			etype = search(name_, vec);
			if (etype == null) {
				throw new RuntimeException("EnumeratedType name="+name_+" doesn't exist");
			}
		}
		else {
			etype = search(index_, vec);
			if (etype == null) {
				throw new RuntimeException("EnumeratedType index="+index_+" doesn't exist");
			}
		}
		return etype;
	}

	/**
	 * Linear scan. Every registered entry has a non-null name, because null-named instances are
	 * never added.
	 */
	protected static EnumeratedType search(String name, Collection col) {
		for (Iterator iter = col.iterator(); iter.hasNext();) {
			EnumeratedType etype = (EnumeratedType) iter.next();
			if (etype.name_.equals(name)) {
				return etype;
			}
		}
		return null;
	}

	protected static EnumeratedType search(int ind, Collection col) {
		for (Iterator iter = col.iterator(); iter.hasNext();) {
			EnumeratedType etype = (EnumeratedType) iter.next();
			if (etype.index_ == ind) {
				return etype;
			}
		}
		return null;
	}

	protected static Vector getEnumerates(Class cls) {
		return (Vector)subclasses.get(cls);
	}

	protected List getEnumerates() {
		return collection_;
	}
	
	/**
	 * Override to return false to serialize by index instead; the same choice drives
	 * writeExternal, readExternal and readResolve.
	 */
	protected boolean serializeByName() {
		return true;
	}

	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		if (serializeByName()) {
			name_ = in.readUTF();
		}
		else {
			index_ = in.readInt();
		}
	}

	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (serializeByName()) {
			out.writeUTF(name_);
		}
		else {
			out.writeInt(index_);
		}
	}
}
