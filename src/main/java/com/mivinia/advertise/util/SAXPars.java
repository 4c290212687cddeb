/*
 * Parses an ad feed with SAX, building an Info for each "ad" element and an Alert for each "alert"
 * element, and passing each one to the abstract addAppInfo or addAlert when its element closes.
 * Field text arrives inside language elements, so type remembers which field they belong to, and
 * the chosen language's text wins over "en". Image fields are kept only when the resolution read
 * from "app_info" equals the display given to the constructor.
 */
package com.mivinia.advertise.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXPars extends DefaultHandler {
	private String lang = "en";
	private String disp = "WVGA";
	String thisElement = "";
	private Info info = null;
	private Alert alert = null;
	private String type = "";
	private String resolution = "";
	// the element's text so far, as the parser may hand it on in several pieces
	private StringBuilder text = new StringBuilder();
	// set once the field's text in the chosen language is read; English then leaves it as it is
	private boolean localized = false;
	
	/**
	 * 
	 * @param language - язык (пример: ru)
	 * @param display - разрешение экрана (пример: WVGA)
	 */
	public SAXPars(String language, String display){
		super();
		lang = language;
		disp = display;
	}
	
    @Override	
    public void startDocument() throws SAXException {
    	super.startDocument();   	
    }
    
    @Override
    public void startElement(String namespaceURI,
            String localName,
            String qName,
            Attributes atts) throws SAXException{
        
        if(localName.equals("ad")){
        	info = new Info();
        }else if (localName.equals("app_info")){
        	// The first attribute of app_info is taken as the resolution that the image fields
        	// after it are for.
        	resolution = atts.getValue(0);
        }else if (localName.equals("title") || localName.equals("desc") || localName.equals("msg")){
        	// Once "button" is seen, title, desc and msg no longer change type, so their language
        	// text goes to the button until the alert closes.
        	if (!type.equals("button")){
        		type = localName;
        	}
        }
        
        if (localName.equals("alert")){
        	alert = new Alert();
        }
        else if (localName.equals("button")){
        	type = localName;
        }
        
        // Any element but a language one starts a new field.
        if (!localName.equals(lang) && !localName.equals("en")){
        	localized = false;
        }
        thisElement = localName;        
        text.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
           throws SAXException {
        if(localName.equals("ad")){
        	addAppInfo(info);
        	info = null;
        } 
        if (localName.equals("alert")){
        	addAlert(alert);
        	alert = null;
        	type = "";
        }
        
        // Cleared so that whitespace between elements, read as text of no field, sets nothing.
        thisElement = "";
        text.setLength(0);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	// Each piece is appended and the setter gets all the text so far, so its last call holds
    	// the whole value.
    	text.append(ch, start, length);
        if(thisElement.equals("id") || thisElement.equals("url")){
        	if (info != null){
        		info.setInfo(thisElement, text.toString());
        	}
        	if (alert != null){
        		alert.setValue(thisElement, text.toString());
        	}        	
        }        
        
        else if(thisElement.equals(lang) || (thisElement.equals("en") && !localized)){
        	localized = thisElement.equals(lang);
        	if (info != null){
        		info.setInfo(type, text.toString());
        	}
        	if (alert != null){
        		alert.setValue(type, text.toString());
        	}        	
        }
        
        else if (thisElement.equals("image_portrait") || thisElement.equals("icon") || thisElement.equals("image_buy")){
            if (resolution.equals(disp)){
            	info.setInfo(thisElement, text.toString());
            }
        }
        
		else if (thisElement.equals("title_font_size") || thisElement.equals("desc_font_size")){
		    info.setInfo(thisElement, text.toString());		
		}
		
		else if (thisElement.equals("times_to_show") || thisElement.equals("show_delata")){
		    alert.setValue(thisElement, text.toString());		
		}
    }
    
    @Override
    public void endDocument() {
    }
    
    public abstract void addAppInfo(Info info);
    public abstract void addAlert(Alert alert);
}
