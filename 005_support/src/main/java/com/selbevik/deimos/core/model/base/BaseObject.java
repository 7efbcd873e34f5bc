package com.selbevik.deimos.core.model.base;

import java.io.Serializable;

/**
 * Base de los modelos del framework Deimos.
 */
public abstract class BaseObject implements Serializable {

    /**
     * A fixed id keeps this class's serialized form stable when its body changes.
     */
    private static final long serialVersionUID = 1L;
}
