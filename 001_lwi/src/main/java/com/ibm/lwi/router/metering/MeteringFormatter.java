package com.ibm.lwi.router.metering;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This class defines output file format for meters
 */
public class MeteringFormatter extends Formatter
{

    /**
     * Handlers of the metering logger get an instance of this formatter, so each meter line is
     * written exactly as built.
     */
    public MeteringFormatter()
    {
        super();
    }

    /**
     * Returns the meter message unchanged, as it is already formatted by the metering service.
     * @param pRecord the record holding the meter message
     */
    public String format( LogRecord pRecord )
    {
        // No timestamp, level or newline is added. The message must already carry its own trailing
        // newline.
        return pRecord.getMessage();
    }
}
