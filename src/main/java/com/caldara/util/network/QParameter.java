package com.caldara.util.network;

import java.io.Serializable;

/**
 * A utility class to represent the details of a query-string parameter.
 */
public class QParameter implements Serializable, Comparable {

	private static final long serialVersionUID = -3690481698850486799L;

	/**
	 * equals and compareTo read both fields without null checks, so a null name or value throws.
	 */
	String mName, mValue;

	/**
	 * Construct a QParameter instance.
	 * 
	 * @param aName
	 *            the parameter name
	 * @param aValue
	 *            the value for the parameter
	 */
	public QParameter(final String aName, final String aValue) {
		mName = aName;
		mValue = aValue;
	}

	/** {@inheritDoc} **/
	@Override
	public boolean equals(final Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof QParameter))
			return false;
		final QParameter param = (QParameter) obj;
		return mName.equals(param.mName) && mValue.equals(param.mValue);
	}

	/** {@inheritDoc} **/
	@Override
	public int hashCode() {
		return 31 * mName.hashCode() + mValue.hashCode();
	}

	/** {@inheritDoc} **/
	@Override
	public int compareTo(final Object o) {
		// Ordering is by name, then by value. Passing anything but a QParameter throws
		// ClassCastException.
		final QParameter param = (QParameter) o;
		int result = mName.compareTo(param.mName);
		if (result == 0) {
			result = mValue.compareTo(param.mValue);
		}
		return result;
	}

}
