/*
 * Maps the delete_assets_reply root, which wraps an assets element holding the per-asset results
 * as a DeleteResponseAssets list.
 */
package com.sysavio.fabrix.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response to the delete assets service call.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "delete_assets_reply")
public class DeleteAssetsResponse {

	/**
	 * Stays null when the reply has no assets element, so callers must check it before reading the
	 * list.
	 */
	@XmlElement(name = "assets")
	private DeleteResponseAssets deletedAssets;
	

	public void setDeletedAssets(DeleteResponseAssets deletedAssets) {
		this.deletedAssets = deletedAssets;
		
	}
	
	public DeleteResponseAssets getDeletedAssets() {
		return deletedAssets;
	}
	
	/**
	 * Marshals a sample reply with two assets, statuses 404 and 200, to standard output; any
	 * exception only prints a stack trace.
	 */
	public static void main(String[] args) {
		try {
			DeleteResponseAsset deleteAsset1 = new DeleteResponseAsset();
			deleteAsset1.setId("1344441412604");
			deleteAsset1.setStatus(404);
			DeleteResponseAsset deleteAsset2 = new DeleteResponseAsset();
			deleteAsset2.setId("provider.example-THRC0000000000001000");
			deleteAsset2.setStatus(200);
			List<DeleteResponseAsset> assets = new ArrayList<DeleteResponseAsset>();
			assets.add(deleteAsset1);
			assets.add(deleteAsset2);
			DeleteResponseAssets deleteAssets = new DeleteResponseAssets();
			deleteAssets.setAssets(assets);

			DeleteAssetsResponse response = new DeleteAssetsResponse();
			response.setDeletedAssets(deleteAssets);
		
			// The context needs only the root class; JAXB reaches the nested asset classes through
			// the field types.
			JAXBContext ctx = JAXBContext.newInstance(DeleteAssetsResponse.class);
		    Marshaller marshaller = ctx.createMarshaller();
		    marshaller.marshal(response, System.out);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
