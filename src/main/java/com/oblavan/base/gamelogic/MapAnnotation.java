/*
 * Map pin data tied to a riddle answer or a bag object, turned into an AnnotationOverlayItem for
 * display and saved in a versioned Externalizable format. With no custom image, the pin type comes
 * from the answer's riddle solved state, or is the object pin when an object is set. Answers and
 * objects are written as IDs and resolved on read through the static restoredCircuit, which must
 * be set before deserialization.
 */
package com.oblavan.base.gamelogic;

import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.mapoverlay.AnnotationOverlayItem;
import com.google.android.maps.GeoPoint;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

//A map annotation deserialized
public class MapAnnotation implements Externalizable
{
    private static final long serialVersionUID = 1L;
    
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String title = "";
    public String subTitle = "";
    public int type = 0;
    public RiddleAnswer answer = null;
    public BagObject object = null;
    public String customImage = "";
    /**
     * Must be assigned before readExternal runs, since stored answer and object IDs are resolved
     * through it.
     */
    public static Circuit restoredCircuit;
    
    public AnnotationOverlayItem getOverlayItem()
    {
        // Stays OVERLAY_ITEM_UNKNOWN whenever customImage is non-empty.
        int type = AnnotationOverlayItem.OVERLAY_ITEM_UNKNOWN;
        int answerId = -1;
        int objectId = -1;
        
        if (this.customImage.length() == 0)
        {
            //Here it means we return the default overlay item depending on what we are
            if (this.object == null)
            {
                if (this.answer != null)
                {
                    // A solved value of 0 gives blue, 2 gives green, 1 gives orange and any other
                    // value red; with neither an object nor an answer the pin is blue.
                    if (this.answer.circuitRiddle.controller.solved == 0)
                        type = AnnotationOverlayItem.OVERLAY_ITEM_BLUE; //Display no map question pin
                    else if (this.answer.circuitRiddle.controller.solved == 2)
                        type = AnnotationOverlayItem.OVERLAY_ITEM_GREEN; //Display ok pin = read
                    else if (this.answer.circuitRiddle.controller.solved == 1)
                        type = AnnotationOverlayItem.OVERLAY_ITEM_ORANGE; //Display warning pin = not read
                    else
                        type = AnnotationOverlayItem.OVERLAY_ITEM_RED; //Display initial pin, no warning, ok
                }
                else
                    type = AnnotationOverlayItem.OVERLAY_ITEM_BLUE; //Display no map question pin
            }
            else
                type = AnnotationOverlayItem.OVERLAY_ITEM_OBJECT; //Display orange image pin
        }
        
        // An object takes precedence over an answer, so at most one of answerId and objectId is
        // set and the other stays -1.
        if (this.object == null)
        {
            if (this.answer != null)
                answerId = this.answer.circuitRiddle.ID;
        }
        else
            objectId = this.object.ID;
        
        // Degrees are scaled to microdegrees for GeoPoint and truncated toward zero; for example,
        // 2.5 becomes 2500000.
        GeoPoint loc = new GeoPoint((int)(this.latitude * 1000000),(int)(this.longitude * 1000000));
        AnnotationOverlayItem overlayItem = new AnnotationOverlayItem(loc, this.title, this.subTitle,
                                                                      type, answerId, objectId,
                                                                      this.customImage);
        return overlayItem;
    }
       
    public boolean isForRiddle(CircuitRiddle circuitRiddle)
    {
        // Compares by reference, so it matches only the same CircuitRiddle instance.
        return (this.answer != null && this.answer.circuitRiddle == circuitRiddle);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {

        out.writeInt(1); //Version
        
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        
        out.writeUTF(this.title);
        out.writeUTF(this.subTitle);
        
        out.writeInt(this.type);
        
        // -1 marks a missing answer or object; readExternal treats any negative ID as null.
        if (this.answer != null)
            out.writeInt(this.answer.ID);
        else
            out.writeInt(-1);
        
        //Version 1
        if (this.object != null)
            out.writeInt(this.object.ID);
        else
            out.writeInt(-1);

        out.writeUTF(this.customImage);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {

        // A version 0 stream ends after the answer ID, so object and customImage keep the reset
        // values below.
        int version = in.readInt();
        
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        
        this.title = in.readUTF();
        this.subTitle = in.readUTF();
        
        this.type = in.readInt();
        
        int answerId = in.readInt();
        if (answerId >= 0)
            this.answer = MapAnnotation.restoredCircuit.allAnswers.get(answerId);
        else
            this.answer = null;
        
        // Reset before the version check so that fields absent from older streams do not keep
        // stale values.
        this.customImage = "";
        this.object = null;
        if (version >= 1)
        {
            int objectId = in.readInt();
            if (objectId >= 0)
                this.object = MapAnnotation.restoredCircuit.controller.getXmlObjectWithId(objectId);
            
            this.customImage = in.readUTF();
        }
    }
}
