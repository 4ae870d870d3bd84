/*
 * Serializable value holding an effect's id, thumbnail URL, added time, name, ratio and endpoint,
 * each set once in the constructor and only read through getters. The field defaults are always
 * overwritten, so null arguments stay null.
 */
package sa.belvenex.model;

import java.io.Serializable;

public class Effect implements Serializable {
    /**
     * Fixed so serialized Effects stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 6701489784523348153L;

    int _id = 0;
    String _thumb_image = "";
    String _time_add = "";
    String _name = "";
    float _ratio = 0;
    String _endpoint = "";
    
    public Effect(int id, String thumb_image, String time_add, String name, float ratio, String endpoint){
    	this._id = id;
    	this._thumb_image = thumb_image;
    	this._time_add = time_add;
    	this._name = name;
    	this._ratio = ratio;
    	this._endpoint = endpoint;
    }
    
    public int getId() {
    	return this._id;
    }
    
    public String getThumbImage() {
    	return this._thumb_image;
    }
    
    public String getTimeAdd() {
    	return this._time_add;
    }
    
    public String getName() {
    	return this._name;
    }
    
    public float getRatio() {
    	return this._ratio;
    }
    
    public String getEndpoint() {
    	return this._endpoint;
    }
}
