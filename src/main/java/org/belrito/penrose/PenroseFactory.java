package org.belrito.penrose;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PenroseFactory {

    public Logger log = LoggerFactory.getLogger(getClass());

    private static PenroseFactory instance;

    /**
     * The one shared factory. This project's edition is PenroseProFactory.
     */
    public static synchronized PenroseFactory getInstance() {
        if (instance == null) instance = new PenroseProFactory();
        return instance;
    }
}
