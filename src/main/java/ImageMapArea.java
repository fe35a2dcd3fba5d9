/*
 * Parses a coordinate string separated by commas or spaces for a rectangle, circle or polygon
 * area, and answers whether a point lies inside it. The constructor stores the shape code and then
 * calls parseCoords, which leaves coords null when the token count or a number is wrong. contains
 * treats null coords as a miss, and it never reports a polygon as containing a point, even though
 * polygons are parsed.
 */
import java.util.StringTokenizer;

public class ImageMapArea {
    public short shape=0;//0 = UNKNOWN, 1 = RECT, 2 = CIRCLE, 3 = POLYGON
    public int[] coords; //usage depends on shape
        
    public final String toString() {
        String[] areaTypes={"UNKNOWN","RECT","CIRCLE","POLYGON"};
        String coordVals="";
        if(coords!=null) {
            for(int i=0; i<coords.length; i++) {
                coordVals+=coords[i];
                if(i<coords.length-1) {
                    coordVals+=",";
                }
            }
        }
        // A shape outside 0..3 prints as UNKNOWN instead of indexing past the array.
        return (getClass().getName()+'['+areaTypes[shape>=0&&shape<areaTypes.length?shape:0]+','+
                '{'+coordVals+'}'+']');
    }
    
    private final void parseCoords(String coordString) {
        // Commas and spaces both separate tokens and runs of them are skipped, so "10, 20,30 40"
        // yields four numbers.
        StringTokenizer tokenizer=new StringTokenizer(coordString,", ");
        int tokNum=tokenizer.countTokens();
        switch(shape) {
            case 1:	//RECT
                // A rectangle needs exactly four tokens; any other count leaves coords null.
                if(tokNum==4) {
                    coords=new int[4];
                    try {
                        coords[0]=Integer.parseInt(tokenizer.nextToken());//x1
                        coords[1]=Integer.parseInt(tokenizer.nextToken());//y1
                        coords[2]=Integer.parseInt(tokenizer.nextToken());//x2
                        coords[3]=Integer.parseInt(tokenizer.nextToken());//y2
                    } catch(NumberFormatException ex) {
                        coords=null;
                    }
                }
                break;
            case 2:	//CIRCLE
                if(tokNum==3) {
                    coords=new int[3];
                    try {	//parse x,y and r
                        coords[0]=Integer.parseInt(tokenizer.nextToken());//x
                        coords[1]=Integer.parseInt(tokenizer.nextToken());//y
                        coords[2]=Integer.parseInt(tokenizer.nextToken());//r
                    } catch(NumberFormatException ex){
                        coords=null;
                    }
                } else {
                    coords=null;
                }
                break;
            case 3:	//POLYGON
                ChipController.debugLog("Warning: \"polygon\" areas are not 100% supported. "+"Sorry...");
                if(tokNum<3) {
                    break;
                }
                // Any count of three or more is accepted, and every number is stored in order.
                coords=new int[tokNum];
                int index=0;
                try {
                    while(tokenizer.hasMoreTokens()) {
                        coords[index]=Integer.parseInt(tokenizer.nextToken());
                        index++;
                    }
                } catch(NumberFormatException ex) {
                    // One bad number discards the whole list.
                    coords=null;
                }
                break;
            default:
                ChipController.debugLog("Unknown image map type: "+shape);
                break;
        }//end switch
        if(coords==null) {
            ChipController.debugLog("Malformed <AREA ... > element.");
        }
    }
    
    public final boolean contains(int x,int y) {
        boolean xInside,yInside,rInside;
        if(coords==null) {
            return false;
        }
        switch(shape) {
            case 1://RECT
                // Edges are inclusive. A rectangle 0,0,10,5 contains (10,5) but not (11,5), and if
                // x1 exceeds x2 no point matches.
                xInside=(x>=coords[0]&&x<=coords[2]);
                yInside=(y>=coords[1]&&y<=coords[3]);
                return (xInside&&yInside);
            case 2: {//CIRCLE
                int dx=(coords[0]-x);
                int dy=(coords[1]-y);
                // Compares squared distances, so no square root is needed. With centre 5,5 and
                // radius 3, (8,5) is inside because 9>=9, but (8,6) is outside because 10>9.
                int r2=coords[2]*coords[2];
                return (r2>=(dx*dx+dy*dy));
            }
            default:
                return false;
        }
    } 
    
    /**
     * The shape must be set before parseCoords runs, because parsing branches on it.
     */
    public ImageMapArea(String coordString,short shape) {
        this.shape=shape;
        parseCoords(coordString);
    }
}
