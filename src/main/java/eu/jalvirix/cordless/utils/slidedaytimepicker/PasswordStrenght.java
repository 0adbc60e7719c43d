/*
 * Base for password strength checkers: holds an ordered list of compiled regexes and a list of
 * parsed colors that subclasses read by index, plus a Result holder. Both lists start empty and
 * the setters append, so calling a setter twice adds to the earlier entries.
 */
package eu.jalvirix.cordless.utils.slidedaytimepicker;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class PasswordStrenght
{
    private ArrayList<Pattern> patterns = null;
    private ArrayList<Integer> colors   = null;
    
    PasswordStrenght()
    {        
        patterns = new ArrayList<Pattern>( 0 );
        colors   = new ArrayList<Integer>( 0 );
    }
    
    // Getter pentru vectorul cu Pattern
    public ArrayList<Pattern> getPatternArray()
    {
        return patterns;
    }
    // Setter pentru vectorul cu pattern-uri
    public void setPatternArray(String[] list)
    {
        // Compiles each string in order and appends it; an invalid expression throws
        // PatternSyntaxException.
        if ( patterns != null )
        {
            for( int i = 0; i < list.length; i++)
                patterns.add( Pattern.compile( list[i] ) );
        }
    }
    public ArrayList<Integer> getColorArray()
    {
        return colors;
    }
    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or a color name and throws
     * IllegalArgumentException on anything else.
     */
    public void setColorArray( String[] list )
    {
        if ( colors != null )
        {
            for( int i = 0; i < list.length; i++)
                colors.add( Color.parseColor( list[i] ) );
        }
    }
    
    // Rezultatul evaluarii parolei
    public class Result
    {
        /**
         * Set by evaluate: 0, 1 or 2, with the matching localized label and a color from the color
         * list.
         */
        public int    level;
        public String label;
        public int    color;
    }
}
