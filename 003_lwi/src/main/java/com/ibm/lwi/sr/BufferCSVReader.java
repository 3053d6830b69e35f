package com.ibm.lwi.sr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is a utility class that reads a CSV file and provides
 * fetch capabilities.<br>
 * The whole file is read into a buffer,
 * where each cell in the buffer can be fetched by (row number, column number).
 * In addition, column names can be used in place of their numbers.
 * It will try to parse cells to their numeric objects 
 * (Integer or Float), if possible, otherwise return a string.
 */

public class BufferCSVReader
{
    /**
     * The character used to encode a quote within the CSV record
     */
    final static public char QUOTE     = '\"';
    /**
     * The character used as column delimiter
     */
    final static public char DELIMITER = ',';
    
    private boolean hasHeader;
    /**
     * The header
     */
    private String[] headers;
    /**
     * A map that contains the header index in the buffer
     */
    private Map      headersMap;
    /**
     * The CSV buffer (all the data of the file, as strings)
     */
    private String[][] data;
    /**
     * Intended to hold, for each location in the buffer, whether quotes were
     * used to "escape" the content of the cell
     */
    private boolean[][] wasQuoted;
    
    /**
     * The filename on which this reader operates
     */
    private String filename;
    /**
     * The reader from the file
     */
    private BufferedReader bufferedReader; 
   
    /**
     * Creates a reader for the supplied filename and loads the whole file
     * 
     *  @param  filename     The filename to read
     *  @param  hasHeader    Boolean indicating if the file has a header 
     *  @exception IOException if error occurred while reading the file
     */
    public BufferCSVReader              (String filename, boolean hasHeader) throws IOException
    {

    	this.hasHeader  = hasHeader;
        this.filename   = filename;
        this.bufferedReader = new BufferedReader (new FileReader(filename));
        loadfile();
    }

    /**
     * This method reads the file into the buffer
     * (should be called after the reader is already defined).<br>
     * This initialization reads the header (optionally) and then all the records.<br>
     * It does not delay the reading of each cell.
     * @exception IOException if error occurred while reading the file
     * 
     */
    private void   loadfile () throws IOException
    {    
		// Starts at 1 and rises once per physical line read after the header, so it counts file
		// lines below the header, not records.
		int         fileLineNum = 1;
		int          headerLines = 0;
		List         lines       = new LinkedList ();
		
		String currentLine  = new String();
		
		int quotes=0;
		
		//  The header will be loaded first.
		if (hasHeader)
		{
		    currentLine = bufferedReader.readLine();
		    if (null == currentLine)
		    {
		        throw new RuntimeException ("File is empty, and at least a header line is required");
		    }        
		    // Headers are split with the same rules as data lines, so quoted header names lose
		    // their quotes.
		    headers   = breakLine (currentLine, 1);    
		    headersMap = new TreeMap();
		    for (int i=0;i<headers.length;i++)
		    {
		        // Keeps the first column when a name repeats, so a duplicate header never hides an
		        // earlier one.
		        if (null == headersMap.get(headers[i]))
		        {
		            // Stored 1 based to match get(row, column), so header "b" in "a,b" maps to 2.
		            headersMap.put (headers[i], new Integer (i + 1));
		        }
		    }
		    ++headerLines;
		}
	
		currentLine = bufferedReader.readLine();
		while (currentLine != null)
		{
		     	// Counts quote characters on the line, e.g. 'x,"a' has one quote and is treated as
		     	// open.
		     	quotes = currentLine.length() - currentLine.replaceAll("\"", "").length();

			// An odd number of quotes means the record continues on the next line
			if (quotes%2!=0) {
				// Keeps joining lines until one with an odd quote count closes the record; a
				// closing line with an even count keeps the loop going.
				do {
					String nextLine = bufferedReader.readLine();
			     	++fileLineNum;
				     	
				     	// The line break inside a quoted cell is kept in the cell text as "<br>".
				     	currentLine += "<br>" + nextLine;			     	
				     	
				     	quotes = nextLine.length() - nextLine.replaceAll("\"", "").length();
				  } while (quotes%2 ==0); 
			}
			
      	  	// Blank lines come back as null rows from breakLine and are still added, so row
      	  	// numbers track records, not non-empty lines.
      	  	String[] lineData  = breakLine (currentLine, fileLineNum + headerLines);
	        lines.add (lineData); 
	        
	        currentLine = bufferedReader.readLine();
	        ++fileLineNum;
       	}
		
        // Now the data array will be filled
	    String[][] tempData = new String[1][1];
	    // With no data lines toArray fills the one-slot array, so numOfRows returns 1 with a null
	    // row rather than 0.
	    data      = (String[][]) lines.toArray (tempData);
	    
	    bufferedReader.close();
    }
    
    /**
     * This method will split the line into its tokens.
     * @param    csvLine       The line to parse
     * @param    lineNumber    The line number, used in error messages
     */
    private String[] breakLine (String csvLine, int lineNumber)
    {
        if (null == csvLine)
        {
            // A null or empty line gives a null row, not an empty array.
            return null;
        }
        if (0 == csvLine.length())
        {
            return null;
        }
        List tokensList = new LinkedList();
        int startToken  = 0;
        int endToken    = 0;
        boolean inQuote = false;
        boolean skipQuote = false;
        boolean foundEnd  = false;
        for (endToken=0;endToken<csvLine.length();endToken++)
        {
            switch (csvLine.charAt(endToken))
            {
                case (QUOTE):
                    if (inQuote)
                    {  
                        // A quote next to another quote is a doubled quote inside the cell and
                        // does not close it; both quotes stay in the token text.
                        if ( ( (endToken+1<csvLine.length()) && (QUOTE == csvLine.charAt(endToken+1)))
                        	 ||
                        	 ( (endToken>startToken) && (QUOTE == csvLine.charAt(endToken-1)))
                           )
                        {
                            // This is a quoting within the quoted word, there is no action needed.
                            // The next iteration will process ahead
                        }
                        else
                        {
                            inQuote  = false;
                            skipQuote = true;
                            foundEnd = true;                  
                        }
                    }
                    else
                    {
                        // An opening quote is only accepted as the first character of a cell.
                        if (startToken != endToken)
                        {
                            throw new RuntimeException ("Quotes are not at the beginning of token at line " + lineNumber);
                        }
                        inQuote   = true;
                        // Set the beginning of the token after the quote
                        ++startToken; 
                    }
                    
                    break;
    
                case DELIMITER:
                    if (!inQuote)
                    {
                        foundEnd = true;
                    }
                    
                    break;
    
                default:  
            }
            
            // So we have the candidate token, process it
            if (foundEnd)
            {
                // For a quoted cell endToken is on the closing quote, so the quote is left out of
                // the token.
                String token    = csvLine.substring(startToken, endToken);
                tokensList.add  (token);
                // We are going to skip the quote
                if (skipQuote)
                {
                    // The delimiter must be behind the quote
                    ++endToken; 
                }              
                startToken = endToken + 1;
                
            }
            foundEnd = false;
            skipQuote = false;
        }
        // Add the remaining last token
        if (startToken <= csvLine.length())
        {
            String token    = csvLine.substring(startToken, endToken);
            tokensList.add (token);
        }
        String[] dummy  = new String[1];
        String[] tokens = (String[]) tokensList.toArray(dummy);
        return tokens;
    }
    
    /**
    * Returns a String field using the position of the cell (again, 1 based)
    * 
    * @param row
    * @param column
    * @return              The String value found in this position
    */
    public String getAsString(int row, int column)
    {
        // Row and column are 1 based; out of range values throw ArrayIndexOutOfBoundsException.
        return data[row-1][column-1];
    }
    
    /**
     * Returns the Object that best represents the supplied position. 
     * Tries to return Integer or Float, otherwise
     * (if the supplied object is not a well formated float) it will return a String. 
     * The row and column should be 1 based
     * @param   row       The row position of the required data
     * @param   column    The column position of the required data
     * @return             The matching data, an Object which can be one of Integer, Float or String
     */
    public Object get (int row, int column)
    {
        String item = getAsString (row, column);
        if (null == item)
        {
            return null;
        }
        if (0 == item.length())
        {
            return null;
        }
        
        if ('$' == item.charAt(0))
        {
            // A leading "$" marks a currency value; "$1,200" becomes "1200" and parses as Integer
            // 1200.
            item = item.replaceAll("[$,]", "");
        }
        
        try
        {            
            // Integer is tried before Float so whole numbers keep integer type.
            int itemAsInt = Integer.parseInt (item);
            return new Integer (itemAsInt);
        }
        catch (NumberFormatException nfe)
        {
            // I am ignoring the exception apart from checking it
        }        
        
        try
        {            
            float itemAsFloat = Float.parseFloat (item);
            return new Float (itemAsFloat);
        }
        catch (NumberFormatException nfe)
        {
            // I am ignoring the exception apart from checking it
        }
        return item;
    }
    
    /**
     * Returns the object that best represents the supplied position 
     * (row can be 1 based number,<br>  column should be the name of the column)
     * @param    row
     * @param    column
     * @return   The required Object (can be either String, Integer or Float)
     */
    public Object getByName (int row, String column)
    {
        // Throws if the file has no header or the name is unknown.
        int index = findHeader (column);
        return     get (row, index);
    }
    
    /**
     * Returns the number of rows in the file
     */
    public int numOfRows ()
    {
        return data.length;
    }
    
    /**
     * Returns the number of columns in a specified row
     */    
    public int numOfColumns (int row)
    {
        // Rows may have different lengths, since each line is split on its own.
        return data[row-1].length;
    }
    
    /**
     * Returns the index of the named column
     * @param     columnName  This is the value in the header line (if one is used)
     * @return    The index of this column
     */
    public int findHeader (String columnName)
    {
        if (!hasHeader)
        {
            throw new RuntimeException ("The CSV file has no header");
        }
        
        Integer columnIndex = (Integer) headersMap.get (columnName);
        if (null == columnIndex)
        {
            throw new RuntimeException ("Column " + columnName + " does not exist in CSV");
        }
        return columnIndex.intValue(); 
    }
}
