/*
 * Downloads a zip code CSV from S3, keeps the rows that ZipServiceImpl.normalZip accepts, and
 * prints them as one multi-row SQL INSERT for the zipcodes table. AWS credentials come from the
 * default provider chain. The file is written to the working directory under its object key and
 * deleted once it has been parsed. Rows are gathered in a TreeMap keyed by zip code, so the output
 * comes out in ascending code order, and a later line with the same code replaces an earlier one.
 */
package com.fenrovex.utils.dbinit;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.fenrovex.db.domain.ZipDbObject;
import com.fenrovex.search.service.impl.ZipServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.TreeMap;

public class ZipInit {

	public static void main(String[] args) {
		init();
	}

	//download zip csv file from amazon
	//parse file
	//create zipdbobjects, keep those accepted by ZipServiceImpl.normalZip
	//print one large sql insert, 100 rows per line
	//delete downloaded csv file
	private static synchronized void init() {
		TreeMap<Long,ZipDbObject> ziptoCityState = new TreeMap<Long,ZipDbObject>(); 
		AmazonS3 s3client = new AmazonS3Client(new DefaultAWSCredentialsProviderChain().getCredentials());
		String bucketName = "example-static-files";
		String fname = "free-zipcode-database-Primary.csv";
		GetObjectRequest gor = new GetObjectRequest(bucketName,fname);
		File f = new File(fname);
		// Writes the object to a local file with the same name, overwriting any file already
		// there.
		s3client.getObject(gor, f);
			
		    try (BufferedReader br = new BufferedReader(new FileReader(f))) {
		    	String line;
		    	while ((line = br.readLine()) != null) {
		        	// Skips the header row, and any other line containing "Zipcode".
		        	if (!line.contains("Zipcode")){
		        		ZipDbObject zl = new ZipDbObject(line);
		        		if (ZipServiceImpl.normalZip(zl)) {
		        			ziptoCityState.put(zl.getCode(), zl);
		        		}
		        	}
		    	}
		    } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    // Runs even after a read error, so the map holds only the rows read before the
		    // failure.
		    f.delete();
		    System.out.println("INSERT INTO zipcodes (code,city,state) VALUES");
		    int i = 0;
		    for (ZipDbObject zl:ziptoCityState.values()){
		    	System.out.print(String.format("(%d,%s,%s),",zl.getCode(),zl.getCity(),zl.getState()));
			    i++;
		    	// With rows numbered from 1, a line break follows rows 100, 200 and so on. Each
		    	// row ends with a comma.
		    	if (i%100 == 0){
		    		System.out.println();
		    	}
		    }
		    System.out.println();
	}
}
