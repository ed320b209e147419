package com.sysavio.fabrix.model;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to delete multiple assets in Fabrix.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "delete_assets")
public class DeleteAssetsRequest {

	/**
	 * A primitive int is always marshalled, so type is sent as 0 when it was never set.
	 */
	@XmlElement(name = "type")
	private int deleteType;
	
	/**
	 * Null leaves out the assets element entirely.
	 */
	@XmlElement(name = "assets")
	private DeleteRequestAssets deleteAssets;
	
	/**
	 * Sets delete type for delete assets service call.
	 * @param deleteType int value for delete type 
	 */
	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}
	
	/**
	 * Gets delete assets type. 
	 * @return delete_type for assets service call.
	 */
	public int getDeleteType() {
		return deleteType;
	}
	
	/**
	 * Sets a list of assets to be deleted.
	 * @param  deleteAssets assets to be deleted
	 */
	public void setDeleteAssets(DeleteRequestAssets deleteAssets) {
		this.deleteAssets = deleteAssets;
	}
	
	/**
	 * Gets assets to be deleted.
	 * @return deleteAssets a lists of assets defined in <assets> element. 
	 */
	public DeleteRequestAssets getDeleteAssets() {
		return deleteAssets;
	}
	
	/**
	 * Builds a sample request with two asset ids and type 0, then prints its XML to standard
	 * output. Any exception only prints a stack trace.
	 */
	public static void main (String[] args) {
		try {
			DeleteRequestAssets deleteAssets = new DeleteRequestAssets();
			ArrayList<String> assetlist = new ArrayList<String>(Arrays.asList("provider.example/TaurusAsset1","1344441412604"));
			deleteAssets.setId(assetlist);
			DeleteAssetsRequest request = new DeleteAssetsRequest();
			request.setDeleteType(0);
			request.setDeleteAssets(deleteAssets);
		
			JAXBContext ctx = JAXBContext.newInstance(DeleteAssetsRequest.class);
		    Marshaller marshaller = ctx.createMarshaller();
		    marshaller.marshal(request, System.out);
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
	}
}
