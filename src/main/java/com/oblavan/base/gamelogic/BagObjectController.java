/*
 * Holds per-object game state for a bag item: whether the player has viewed it, how often it was
 * added, the child objects nested under it in sort order, and puzzle piece placements. When the
 * object is opened, its numeric type decides whether a view is returned to push or an activity is
 * started. The first open marks the object read and fires an OBJECT_CHANGED event, while adding a
 * child clears the viewed flag up the parent chain. Lookups by ID, and the search for the dynamic
 * puzzle that contains a piece, recurse through child controllers. State is saved with a versioned
 * Externalizable format that stores children as internal IDs, so the object's circuit and its
 * allObjects list must be in place before reading.
 */
package com.oblavan.base.gamelogic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.Settings;
import com.oblavan.base.components.ReassembledImageFactory;
import com.oblavan.base.components.imagezoom.OfflineMapGallery;
import com.oblavan.base.components.objects.BagObjectsView;
import com.oblavan.base.components.objects.HtmlObjectView;
import com.oblavan.base.components.objects.ImagePuzzleActivity;
import com.oblavan.base.components.objects.OverlayCameraObjectActivity;
import com.oblavan.base.components.riddles.DynPuzzleAnswerActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.RiddleAnswer;
import com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback.VideoPlayback;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class BagObjectController implements Externalizable 
{
    private static final long serialVersionUID = 1L;

	/**
	 * The bag object this controller belongs to; its circuit gives access to the circuit-wide
	 * controller used for ID and answer lookups.
	 */
	BagObject object;
	
	/**
	 * Kept in descending order of each child's order field by addObject.
	 */
	public ArrayList<BagObject> childObjects;
	public ArrayList<PuzzlePieceLocation> puzzlePieces;
	
	/**
	 * Used as a flag: 0 means unseen, readStart sets it to 1 and resetViewed puts it back to 0.
	 */
	public int viewed;
    /**
     * Incremented by addedToBag, set to 0 by init and restored by readExternal.
     */
    public int added;
	
    public BagObjectController(BagObject object)
    {
        this.object = object;
        this.defaults();
    }
    
    /**
     * Shared by the constructor and readObject, so both paths start with empty child and
     * puzzle-piece lists before anything is added.
     */
    private void defaults()
    {
        this.childObjects = new ArrayList<BagObject>();
        this.puzzlePieces = new ArrayList<PuzzlePieceLocation>();
    }
    
    public void init()
    {
        this.viewed = 0;
        this.added = 0;
    }
    
    public boolean isImageOnly()
    {
        // True for a type 4 object with a non-empty asset whose html is empty or contains the
        // no_html marker; such children let a type 12 container be shown as a plain gallery.
        return (this.object.type == 4 && this.object.asset != null && this.object.asset.length() > 0 && (this.object.html.length() == 0 || this.object.html.indexOf("no_html") >= 0));
    }
    
    public void addObject(BagObject object)
    {
        // Children with equal order keep their arrival order, because the new object goes after
        // any existing equal ones.
        this.childObjects.add(BagObjectController.getOrderedInsertIndexOfObject(object, this.childObjects), object);
        // A new child makes this object and every reachable ancestor unseen again.
        this.resetViewed();
    }
    
    public void addedToBag()
    {
        this.added++;
    }
    
    public boolean isViewed()
    {
        return (this.viewed > 0);
    }
    
    public boolean readStart()
    {
        // Returns true only on the transition from unseen to seen, so callers fire OBJECT_CHANGED
        // once rather than on every open.
        boolean justSeen = false;
        if (this.viewed <= 0)
        {
            justSeen = true;
            this.viewed = 1;
        }
        
        return justSeen;
    }
    
    public void resetViewed()
    {
        this.viewed = 0;
        // Walks up through parents by ID via the circuit controller; it stops when parentID is 0
        // or the parent cannot be found.
        if (this.object.parentID != 0)
        {
            BagObject parent = this.object.circuit.controller.getObjectWithId(this.object.parentID);
            if (parent != null)
                parent.controller.resetViewed();
        }
    }
    
    //Start activity or return view
    public View launchActivityOrGetViewToPush(Context context)
    {
        // Set by any branch that starts an activity; branches that return a view are covered by
        // the check after the chain.
        Boolean setRead = false;
    	View viewToReturn = null;
    	if (this.object.type == 12)
    	{
    	    // A container shows a gallery only when every child is image-only, and one other child
    	    // switches it to the generic objects view. With no children the loop leaves imagesOnly
    	    // true and an empty gallery is built.
    	    boolean imagesOnly = true;
    	    for (BagObject bObject : this.childObjects)
    	    {
    	        if (!bObject.controller.isImageOnly())
    	        {
    	            imagesOnly = false;
    	            break;
    	        }
    	    }
    	    
    	    //Simple case
    	    if (imagesOnly)
    	    {
    	        ArrayList<String> array = new ArrayList<String>();
    	        for (BagObject bObject : this.childObjects)
                {
    	            array.add(bObject.asset);
                }
    	        OfflineMapGallery gallery = new OfflineMapGallery(context, array, 0);
    	        viewToReturn = gallery;
    	    }
    	    else
    	    {
        		BagObjectsView view = new BagObjectsView(context, this.childObjects);
                viewToReturn = view;
    	    }
    	}
    	else if (this.object.type == 2 || this.object.type == 4)
    	{
    		HtmlObjectView view = new HtmlObjectView(context, this.object);
			viewToReturn = view;
    	}
    	else if (this.object.type == 5)
        {
    	    setRead = true;
    	    OverlayCameraObjectActivity.launch(context, this.object.asset , this.object.html.contains("camera_shot"),false);
        }
        else if (this.object.type == 13)
        {
            setRead = true;
            ImagePuzzleActivity.launch(this);
        }
        else if (this.object.type == 7 || this.object.type == 14)
        {
            setRead = true;
    		
    		if (this.object.type == 14)
    		{
                ArrayList<Integer> array = new ArrayList<Integer>();
                String html = this.object.html;
                // Example: html "a|b" with offlineMaps holding only "b" at index 3 gives [3];
                // names that are not found are skipped.
                String[] mapNames = html.split("\\|"); //Split in imageNames
                int imagesCount = mapNames.length;
    	    
        	    for (int i = 0; i < imagesCount; i++)
        	    {
        	        String imageName = mapNames[i];
        	        int imageIndex = this.object.circuit.controller.offlineMaps.indexOf(imageName);
        	        if (imageIndex >= 0)
        	            array.add(imageIndex);
        	    }
        	    
        	    // Indexes are published and the event fired only when at least one name matched;
        	    // selectMap runs in either case.
        	    if (array.size() > 0)
        	    {
        	        this.object.circuit.controller.wantedOfflineMapIndexes = array;
        	        ActivityReceiver.fireEvent("com.oblavan.base.OFFLINEMAP_INDEXES_INTENT");
        	    }
    		}
    		
    		Settings.getInstance().engineActivity.selectMap(true);
		}
        else if (this.object.type == 15 || this.object.type == 16)
        {
            //We find the riddle, or oject pointing to riddle
            RiddleAnswer answer = null;
            BagObject refObject = null;
            // A type 16 piece gets its answer through the type 15 object whose puzzle JSON names
            // this piece; a type 15 object uses its own referenceID.
            if (this.object.type == 16)
            {
                //We are a piece, we need to find the object and it's parent A dyn puzzle object
                refObject = this.object.circuit.controller.findObjectDynPuzzleContaining(this.object);
                if (refObject != null)
                {
                    answer = this.object.circuit.controller.getAnswerWithId(refObject.referenceID);
                }
            }
            else
            {
                answer = this.object.circuit.controller.getAnswerWithId(this.object.referenceID);
            }
            
            if (answer != null)
            {
                //Here we view this answer, let's do it
                if (answer.type == 14)
                {
                    // For a piece, the containing puzzle object is marked read instead of the
                    // piece, and OBJECT_CHANGED fires only on that object's first read.
                    if (refObject == null)
                        setRead = true;
                    else if (refObject.controller.readStart())
                    {
                        //Update for children mark
                        ActivityReceiver.fireEvent("com.oblavan.base.OBJECT_CHANGED");
                    }
                    
                    DynPuzzleAnswerActivity.launch(answer, false);
                }
                else if (answer.type == 13 || answer.type == 17)
                {
                    setRead = true;
                    VideoPlayback.launch(answer, false);
                }
            }
        }
        else if (this.object.type == 22)
        {
            ArrayList<String> array = new ArrayList<String>();
            
            // Type 22 shows a single reassembled image built from the object, in a one-item
            // gallery.
            String assetName = ReassembledImageFactory.getReassembledImageUrl(this.object);
            
            array.add(assetName);
            OfflineMapGallery gallery = new OfflineMapGallery(context, array, 0);
            viewToReturn = gallery;
        }

	    // A returned view always counts as a read, so the gallery and view branches need not set
	    // the flag themselves.
	    if (viewToReturn != null)
	    	setRead = true;

	    if (setRead)
	    {
	        if (this.readStart())
                ActivityReceiver.fireEvent("com.oblavan.base.OBJECT_CHANGED");
	    }
	    
        return viewToReturn;
    }
    
    public BagObject getObjectWithId(int objectId)
    {
        BagObject objectToReturn = null;
        
        // Depth-first search that checks this object, then each child subtree in list order, and
        // returns the first match or null.
        if (this.object.ID == objectId)
            objectToReturn = this.object;
        else
        {
            for (BagObject bObject : this.childObjects)
            {
                BagObject found = bObject.controller.getObjectWithId(objectId);
                if (found != null)
                {
                    objectToReturn = found;
                    break;
                }
            }
        }
        
        return objectToReturn;
    }
    
    public int childCount()
    {
        return this.childObjects.size();
    }
    
    public ArrayList<String> childAssets()
    {
        ArrayList<String> toReturn = new ArrayList<String>();

        for (BagObject bObject : this.childObjects)
        {
            toReturn.add(bObject.asset);
        }
        
        return toReturn;
    }
    
    /**
     * Handle initialisation without calling contructor
     * @param in The input stream
     * @throws NotActiveException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws NotActiveException, IOException, ClassNotFoundException
    {
        this.defaults();
        in.defaultReadObject();
    }
    
    //Return the insert index for that object based on it's sort order
    public static int getOrderedInsertIndexOfObject(BagObject object, ArrayList<BagObject> objectArray)
    {
        //We will do a decreasing search
        int objectsCount = objectArray.size();
        int loopIndex;
        // Scans from the end and stops at the last element whose order is greater than or equal to
        // the new one; it returns 0 when there is none or the list is empty. Example: orders
        // [5,3,1] with a new order of 4 stops at index 0 and returns 1.
        for (loopIndex = objectsCount - 1; loopIndex >= 0; loopIndex--)
        {
            BagObject loopObject = objectArray.get(loopIndex);
            
            //Insert after the last object with an equal or higher order
            if (object.order <= loopObject.order)
            {
                break;
            }
        }
        
        return loopIndex+1;
    }
    
    /**
     * Get the icon Drawable for this object. Can be default image
     * @return
     */
    public Drawable getIconDrawable()
    {
        Drawable d;
        
        // An empty icon name falls back to the bundled jdp_icon drawable.
        if (!this.object.icon.equals(""))
        {
            d = Settings.getInstance().getDPIDrawable(this.object.circuit, this.object.icon);
        }
        else
        {
            d = Settings.getInstance().engineActivity.getResources().getDrawable(Settings.getDrawableId("jdp_icon"));
        }
            
        return d;
    }
    
    public Drawable getObjectBackground()
    {
        Drawable d;
        
        // With no asset the circuit's getBackgroundScreen0 drawable is used instead.
        if (!this.object.asset.equals(""))
        {
            File f = Settings.getInstance().getFilesDirectory(this.object.circuit, this.object.asset);
	      	d = Drawable.createFromPath(f.getPath());
	    }
	    else
	    {
	        d = Settings.getInstance().getBackgroundScreen0(this.object.circuit);
	    }
            
        return d;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {

        // Field order must match readExternal exactly; the version tells the reader which trailing
        // fields are present.
        out.writeInt(3); //Version
        
        out.writeInt(this.viewed);
        out.writeInt(this.added);
        
        //Write childs
        int childsCount = this.childObjects.size();
        out.writeInt(childsCount);
        for (int i = 0; i < childsCount; i++)
        {
            BagObject bagObject = this.childObjects.get(i);
            // Children are stored as internalID, so reading needs the circuit's allObjects list
            // indexed by the same IDs.
            out.writeInt(bagObject.internalID);
        }
        
        // The owned object's value, and after the pieces its type2, are persisted through this
        // controller as well.
        out.writeInt(this.object.value);
        
        //Version 2
        int piecesCount = this.puzzlePieces.size();
        out.writeInt(piecesCount);
        for (int i = 0; i < piecesCount; i++)
        {
            PuzzlePieceLocation pieceLoc = this.puzzlePieces.get(i);
            pieceLoc.writeExternal(out);
        }
        
        //Version 3
        out.writeInt(this.object.type2);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {

        // Older streams lack later fields: version 0 ends after the children, 1 adds value, 2 adds
        // puzzle pieces and 3 adds type2.
        int version = in.readInt();
        
        this.viewed = in.readInt();
        this.added = in.readInt();

        //Read childs
        this.childObjects = new ArrayList<BagObject>();
        int childsCount = in.readInt();
        for (int i = 0; i < childsCount; i++)
        {
            int internalId = in.readInt();
            // The object's circuit must already be set, because each child is resolved by
            // internalID through the circuit's allObjects.
            BagObject bObject = this.object.circuit.allObjects.get(internalId);
            this.childObjects.add(bObject);
        }
        
        if (version >= 1)
        {
            this.object.value = in.readInt();
        }
        
        // Always reset, so streams older than version 2 restore with no pieces.
        this.puzzlePieces = new ArrayList<PuzzlePieceLocation>();
        if (version >= 2)
        {
            int piecesCount = in.readInt();
            for (int i = 0; i < piecesCount; i++)
            {
                PuzzlePieceLocation pieceLoc = new PuzzlePieceLocation();
                pieceLoc.readExternal(in);
                this.puzzlePieces.add(pieceLoc);
            }
        }
        
        if (version >= 3)
        {
            this.object.type2 = in.readInt();
        }
        
    }

    public BagObject findObjectDynPuzzleContaining(BagObject piece)
    {
        BagObject toret = null;
        
        Boolean foundPieceContained = false;
        
        // Only a type 15 object whose answer has type 14 can contain a piece. The check searches
        // the first correct answer's JSON text for an object_id entry quoted with the piece's ID,
        // e.g. object_id":"42" for piece 42.
        if (this.object.type == 15)
        {
            RiddleAnswer answer = this.object.circuit.controller.getAnswerWithId(this.object.referenceID);
            
            if (answer != null && answer.type == 14)
            {
                String json = answer.correctAnswers.get(0);
                if (json.contains("object_id\":\"" + piece.ID + "\""))
                {
                    foundPieceContained = true;
                }
            }
        }
        
        // Otherwise the search descends into the children and returns the first match in list
        // order, or null.
        if (foundPieceContained)
            toret = this.object;
        else if (this.childObjects.size() > 0)
        {
            for (BagObject object : this.childObjects)
            {
                BagObject obj = object.controller.findObjectDynPuzzleContaining(piece);
                if (obj != null)
                {
                    toret = obj;
                    break;
                }
            }
        }
        
        return toret;
    }
    
    public boolean isSentByAnotherPlayer()
    {
        return (this.object.fromF3PlayerId > -2);
    }
    
    public boolean isRemote()
    {
        return (this.object.remoteDestF3RoleId != 0);
    }
    
    public boolean isRemoteOnly()
    {
        return (this.object.remoteType == 1);
    }
    
    
    /**
     * Filled once, on the first call to allRewardConditionsMet, from the pipe-separated
     * mustOwnObjectIds string and reused afterwards; later changes to that string are not read
     * again.
     */
    private ArrayList<Integer> mustOwnObjectIdsArrCache = null;
    
    public boolean allRewardConditionsMet()
    {
        boolean allSatisfied = true;
        
        //Check must own objects
        if (this.mustOwnObjectIdsArrCache == null)
        {
            this.mustOwnObjectIdsArrCache = new ArrayList<Integer>();
            if (this.object.mustOwnObjectIds != null && this.object.mustOwnObjectIds.length() > 0)
            {
                // Empty segments are skipped, so "3||7" yields [3, 7].
                String[] objectIds = this.object.mustOwnObjectIds.split("\\|");
                for (String objectIdStr : objectIds)
                {
                    if (objectIdStr.length() > 0)
                    {
                        int objectId = Integer.parseInt(objectIdStr);
                        this.mustOwnObjectIdsArrCache.add(objectId);
                    }
                }
            }
        }
        
        // Any required object ID that is not found through the circuit controller returns false at
        // once, before the gold and role checks.
        for (Integer objectIdNumb : this.mustOwnObjectIdsArrCache)
        {
            BagObject bObject = this.object.circuit.controller.getObjectWithId(objectIdNumb);
            if (bObject == null)
            {
                return false;
            }
        }
        
        //Check gold
        if (this.object.circuit.controller.gold != null)
        {
            // Gold must be at least goldMin, and goldMax applies only when positive, so 0 means no
            // upper limit. Example: min 10, max 0, gold 50 passes, while max 40 fails. Without a
            // gold object the check is skipped.
            if (this.object.circuit.controller.gold.value < this.object.goldMin
                    || ( this.object.goldMax > 0 && this.object.circuit.controller.gold.value > this.object.goldMax )
                )
                allSatisfied = false;
        }
        
        //Check furet3
        if (this.object.circuit.controller.isFuret3()
            && this.object.mustBeF3RoleId > 0
            && this.object.circuit.controller.f3Player() != null
            && this.object.circuit.controller.f3Player().roleID != this.object.mustBeF3RoleId
        )
            allSatisfied = false;
        
        return allSatisfied;
    }
}
