alert('The Groups folder does not exist.');
