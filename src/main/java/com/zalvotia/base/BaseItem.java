/*
 * Common serializable base type for item subclasses; it declares no members.
 */
package com.zalvotia.base;

import java.io.Serializable;

public abstract class BaseItem implements Serializable {
    private static final long serialVersionUID = 1L;
}
