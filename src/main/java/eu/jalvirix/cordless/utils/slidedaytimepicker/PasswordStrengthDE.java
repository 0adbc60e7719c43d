/*
 * Rates a password by how many of the first four configured patterns it matches, then maps that
 * count to weak, medium or strong with a localized label and one of the first three configured
 * colors. At least four patterns and three colors must be set before evaluate, otherwise list
 * access throws.
 */
package eu.jalvirix.cordless.utils.slidedaytimepicker;

import android.content.Context;

import eu.jalvirix.cordless.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PasswordStrengthDE extends PasswordStrenght
{
    private Context context = null;
    
    public PasswordStrengthDE( Context context )
    {
        this.context = context;
    }
    
    /**
     * Only delegates, so patterns still append to any already set.
     */
    @Override
    public void setPatternArray(String[] list)
    {
        super.setPatternArray(list);
    }
    
    /**
     * Evaluates the strength of the given password
     */
    public Result evaluate(String password)
    {
        Result result   = new Result();
        int model_index = 0;
        ArrayList<Pattern> patterns = this.getPatternArray();
        ArrayList<Integer> colors = this.getColorArray();
        // The password must not be null. For lengths 6 to 30 the score counts matches among
        // patterns 0 to 3; shorter scores 1 and longer scores 4 without any pattern check.
        if ( 6 <= password.length() && password.length() <= 30)
        {
            if ( patterns.get( 0 ).matcher( password ).find() )
                model_index++;

            if ( patterns.get( 1 ).matcher( password ).find() )
                model_index++;

            if ( patterns.get( 2 ).matcher( password ).find() )
                model_index++;

            if ( patterns.get( 3 ).matcher( password ).find() )
                model_index++;
        }
        else if ( password.length() < 6 )
            model_index = 1;
        else
            model_index = 4;
        
        // The score is always 0 to 4, so exactly one branch runs: 0 to 2 gives level 0 with color
        // 0, 3 gives level 1 with color 1, and 4 gives level 2 with color 2; e.g. a 10-character
        // password matching two patterns is weak.
        if ( 0 <= model_index && model_index <= 2 )
        {
            result.label = context.getResources().getString( R.string.strength_level_weak );
            result.color = colors.get( 0 );
            result.level = 0;
        }
        else if ( model_index == 3 )
        {
            result.label = context.getResources().getString( R.string.strength_level_medium );
            result.color = colors.get( 1 );
            result.level = 1;
        }
        else if ( model_index == 4 )
        {
            result.label = context.getResources().getString( R.string.strength_level_strong );
            result.color = colors.get( 2 );
            result.level = 2;
        }
        // Return the values
        return result;
    }

}
