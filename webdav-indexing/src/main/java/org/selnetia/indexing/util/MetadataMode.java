package org.selnetia.indexing.util;

/**
 * This class will be used to specify in what way or mode the metadata shall be generated.
 * <p> NONE shall mean no output metadata, i.e. only the "body" shall be outputed.
 * <p> ALL shall mean that all parsed metadata shall be printed.</p>
 * <p> SELNETIA shall mean that there is a case in that we shall use the specific SELNETIA Tagles.</p>
 */
public class MetadataMode{
    /**
     * Plain int constants, so any int can be passed as a mode; only these three values are
     * defined.
     */
    public static final int NONE=0;
    public static final int ALL=1;
    public static final int SELNETIA=2;
}
