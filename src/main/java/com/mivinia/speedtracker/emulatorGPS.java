/*
 * Replays recorded GPS readings from a tab-separated file as Location objects. The constructor
 * parses the whole file once into an in-memory list. getLocation then hands the entries out in
 * file order, one per call.
 */
package com.mivinia.speedtracker;

import android.location.Location;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class emulatorGPS
{
    private List<Location> list = new ArrayList<Location>();
    private int index = 0;
    
    public emulatorGPS()
    {
        readFile();
    }
    
    public Location getLocation()
    {
        Location t = null;
        
        // After the last entry every call returns null and logs the end, since index never resets.
        if( index < list.size() )
        {
            t = list.get(index);
            index++;
        }
        else
        {
            Log.e("EmulatorGPS", "===============");
            Log.e("EmulatorGPS", "End List Data");
            Log.e("EmulatorGPS", "===============");
        }
     
        return t;
    }
    
    private void parser(String s)
    {
        // Columns 1 and 2 are latitude and longitude, 5 accuracy, 6 speed and 7 bearing; columns
        // 0, 3 and 4 are not read, so a line needs at least eight fields.
        String params[] = s.split("\t");
        
        Location p = new Location("gps");
        
        p.setLatitude( Double.valueOf(params[1]) );
        p.setLongitude( Double.valueOf(params[2]) );
        p.setAccuracy( Float.valueOf(params[5]) );
        p.setBearing( Float.valueOf(params[7]) );
        p.setSpeed( Float.valueOf(params[6]) );
        
        list.add(p);
    }
    
    private void readFile()
    {
        BufferedReader in = null;
        String s;
        
        try
        {
            in = new BufferedReader( new FileReader("sdcard/test/testCar.info"));
            
            while( in.ready() )
            {
                s = in.readLine();
                
                // Lines starting with N and blank lines are skipped; all others are parsed.
                if( !s.startsWith("N") && !s.equals("") )
                {
                    parser(s);
                }
            }
        }
        catch(IOException e)
        {
            // A read error ends loading and keeps the lines parsed before it in the list.
            e.getStackTrace();
        }
        finally
        {
            try
            {
                if( in != null )
                {
                    in.close();
                }
            }
            catch(IOException e)
            {
                e.getStackTrace();
            }
        }
    }
    
}
